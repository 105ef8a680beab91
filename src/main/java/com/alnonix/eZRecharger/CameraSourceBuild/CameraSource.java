/*
 * Wraps the camera for the scanner. It opens the camera with the requested facing and picks the
 * supported preview size and fps range closest to the builder's values. It then feeds preview
 * frames to the detector on a thread of its own. The preview callback stores the newest frame in
 * pendingFrame under frameLock and wakes that thread. processFrames takes the frame, clears the
 * slot and calls receiveFrame outside the lock, so the callback only ever waits for the brief lock
 * and never for detection. start must run before any frame flows. stop clears running and wakes
 * the thread so it returns, and release also frees the detector.
 */
package com.alnonix.eZRecharger.CameraSourceBuild;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import com.google.android.gms.e.a_2;

import java.io.IOException;
import java.util.List;

/**
 * Runs the camera preview and hands each preview frame (NV21) with its size to the detector, on a
 * thread of its own. A frame that arrives while the detector is busy replaces the waiting one.
 */
public class CameraSource {
    private final a_2<?> detector;
    private int facing;
    /**
     * These defaults apply when the builder doesn't set them. They are only targets: nearestSize
     * and nearestFpsRange choose the closest values the camera supports.
     */
    private int requestedWidth = 640;
    private int requestedHeight = 480;
    private float requestedFps = 30f;
    /**
     * A null focus or flash mode leaves the camera's own setting alone, because isSupported
     * rejects null.
     */
    private String focusMode;
    private String flashMode;
    private Camera camera;
    /**
     * Read back from the camera after setParameters, so it is the size actually in use rather than
     * the requested one. processFrames reads it for every frame.
     */
    private Camera.Size previewSize;
    private final Object frameLock = new Object();
    /**
     * Holds at most one frame; null means no frame is waiting.
     */
    private byte[] pendingFrame;
    /**
     * Read and written only under frameLock; the frame thread returns as soon as it sees false
     * after waking.
     */
    private boolean running;

    private CameraSource(a_2<?> detector) {
        this.detector = detector;
    }

    /**
     * The builder wraps a single CameraSource, and build returns that same object, so a setter
     * called after build still changes it. The context argument is not kept.
     */
    public static class CameraSourceBuilder {
        private final CameraSource source;

        public CameraSourceBuilder(Context context, a_2<?> detector) {
            source = new CameraSource(detector);
        }

        public CameraSourceBuilder setFacing(int facing) {
            source.facing = facing;
            return this;
        }

        public CameraSourceBuilder setRequestedPreviewSize(int width, int height) {
            source.requestedWidth = width;
            source.requestedHeight = height;
            return this;
        }

        public CameraSourceBuilder setRequestedFps(float fps) {
            source.requestedFps = fps;
            return this;
        }

        public CameraSourceBuilder setFocusMode(String mode) {
            source.focusMode = mode;
            return this;
        }

        public CameraSourceBuilder setFlashMode(String mode) {
            source.flashMode = mode;
            return this;
        }

        public CameraSource build() {
            return source;
        }
    }

    /** Opens the camera, starts the preview on the holder's surface and the frame thread. */
    public synchronized CameraSource start(SurfaceHolder holder) throws IOException {
        // A second start while the camera is open does nothing and starts no second frame thread.
        if (camera != null) {
            return this;
        }
        camera = openCamera();
        camera.setPreviewDisplay(holder);
        // Runs for every preview frame; overwriting pendingFrame drops any frame the thread hasn't
        // taken yet.
        camera.setPreviewCallback(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, Camera previewCamera) {
                synchronized (frameLock) {
                    pendingFrame = data;
                    frameLock.notifyAll();
                }
            }
        });
        camera.startPreview();
        // running is set before the thread starts, so the thread's first check sees true and waits
        // instead of returning at once.
        synchronized (frameLock) {
            running = true;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                processFrames();
            }
        }, "CameraSource frames").start();
        return this;
    }

    private Camera openCamera() {
        // Falls back to camera 0 when no camera has the requested facing; otherwise the first
        // matching id wins.
        int cameraId = 0;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                cameraId = i;
                break;
            }
        }
        Camera opened = Camera.open(cameraId);
        Camera.Parameters parameters = opened.getParameters();
        // Picks by the sum of the width and height differences. For a 640x480 request, 640x360
        // scores 120 and 720x480 scores 80, so 720x480 wins. On a tie the earlier size stays,
        // because the comparison is strict.
        Camera.Size size = nearestSize(parameters.getSupportedPreviewSizes());
        if (size != null) {
            parameters.setPreviewSize(size.width, size.height);
        }
        // A null result, meaning the camera listed no ranges, leaves the frame rate at the
        // camera's default.
        int[] fpsRange = nearestFpsRange(parameters.getSupportedPreviewFpsRange());
        if (fpsRange != null) {
            parameters.setPreviewFpsRange(fpsRange[0], fpsRange[1]);
        }
        if (isSupported(focusMode, parameters.getSupportedFocusModes())) {
            parameters.setFocusMode(focusMode);
        }
        if (isSupported(flashMode, parameters.getSupportedFlashModes())) {
            parameters.setFlashMode(flashMode);
        }
        opened.setParameters(parameters);
        previewSize = opened.getParameters().getPreviewSize();
        return opened;
    }

    private Camera.Size nearestSize(List<Camera.Size> sizes) {
        Camera.Size best = null;
        int bestDiff = Integer.MAX_VALUE;
        if (sizes != null) {
            for (Camera.Size size : sizes) {
                int diff = Math.abs(size.width - requestedWidth) + Math.abs(size.height - requestedHeight);
                if (diff < bestDiff) {
                    best = size;
                    bestDiff = diff;
                }
            }
        }
        return best;
    }

    private int[] nearestFpsRange(List<int[]> ranges) {
        // Fps ranges are given in thousandths of a frame per second. So 30f becomes 30000: the
        // range [15000,30000] scores 15000 and [30000,30000] scores 0, so the fixed range is
        // chosen.
        int wanted = (int) (requestedFps * 1000);
        int[] best = null;
        int bestDiff = Integer.MAX_VALUE;
        if (ranges != null) {
            for (int[] range : ranges) {
                int diff = Math.abs(wanted - range[Camera.Parameters.PREVIEW_FPS_MIN_INDEX])
                        + Math.abs(wanted - range[Camera.Parameters.PREVIEW_FPS_MAX_INDEX]);
                if (diff < bestDiff) {
                    best = range;
                    bestDiff = diff;
                }
            }
        }
        return best;
    }

    private static boolean isSupported(String mode, List<String> modes) {
        // A null list, which is what the camera gives when it offers no modes of that kind, counts
        // as unsupported, just like a null mode.
        return mode != null && modes != null && modes.contains(mode);
    }

    private void processFrames() {
        while (true) {
            byte[] frame;
            int width, height;
            synchronized (frameLock) {
                // Loops so that a wakeup with no frame, spurious or from stop, goes back to the
                // checks instead of reading a null frame.
                while (running && pendingFrame == null) {
                    try {
                        frameLock.wait();
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                // Checked after waking, so once stop has run, a frame is never handed to the
                // detector even if one arrived first.
                if (!running) {
                    return;
                }
                frame = pendingFrame;
                pendingFrame = null;
                width = previewSize.width;
                height = previewSize.height;
            }
            // Called outside frameLock so the preview callback can store the next frame meanwhile.
            // The detector runs on this thread, not the camera's callback thread.
            detector.receiveFrame(frame, width, height);
        }
    }

    /** Switches the flash of the running camera, where the camera supports the mode. */
    public synchronized void setFlashMode(String mode) {
        // Stored even while no camera is open, so the next openCamera applies it.
        flashMode = mode;
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            // An unsupported mode leaves the running camera unchanged, though flashMode still
            // keeps the new value.
            if (isSupported(mode, parameters.getSupportedFlashModes())) {
                parameters.setFlashMode(mode);
                camera.setParameters(parameters);
            }
        }
    }

    /** Stops the preview and the frame thread and frees the camera. */
    public synchronized void stop() {
        // The frame thread is woken here so it sees running false and returns instead of waiting
        // for a frame that will not come.
        synchronized (frameLock) {
            running = false;
            pendingFrame = null;
            frameLock.notifyAll();
        }
        if (camera != null) {
            // The callback is cleared before stopping and releasing, so it stops writing into
            // pendingFrame.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /** Stops the source and frees the detector. */
    public void release() {
        // stop runs first, shutting the camera and the frame thread before the detector is freed.
        stop();
        detector.release();
    }
}
