// Stand-in for Google Mobile Vision's detector (the vision library is not served): it takes camera
// frames, detects items in them and hands each frame's detections to the processor set by a(..).
package com.google.android.gms.e;

import android.util.SparseArray;

import com.google.android.gms.e.b.b_2;

public abstract class a_2<T> {
    private b<T> processor;

    /** The items found in one frame: a() gives them, b() the frame's size. */
    public static class a<T> {
        private final SparseArray<T> items;
        private final b_2 frame;

        public a(SparseArray<T> items, b_2 frame) {
            this.items = items;
            this.frame = frame;
        }

        public SparseArray<T> a() {
            return items;
        }

        public b_2 b() {
            return frame;
        }
    }

    /** Receives each frame's detections in a(detections); a() releases it. */
    public interface b<T> {
        void a();

        void a(a<T> detections);
    }

    public void a(b<T> processor) {
        this.processor = processor;
    }

    /** Detects the items in an NV21 frame and hands them to the processor. */
    public void receiveFrame(byte[] nv21, int width, int height) {
        // Takes raw NV21 bytes with their size, unlike the real Detector, whose receiveFrame takes
        // a Frame object.
        SparseArray<T> items = detect(nv21, width, height);
        if (processor != null) {
            processor.a(new a<T>(items, new b_2(width, height)));
        }
    }

    public void release() {
        if (processor != null) {
            processor.a();
        }
    }

    protected abstract SparseArray<T> detect(byte[] nv21, int width, int height);
}
