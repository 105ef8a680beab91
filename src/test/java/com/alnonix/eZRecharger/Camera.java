/*
 * Plays the device's part for the scanner tests. card draws text into a greyscale image and pads
 * it to NV21 length with neutral chroma. recognize puts one item per text, all at one box, into a
 * SparseArray and passes it to the processor field of the given recognizer, read by reflection.
 * showSurface fires the preview's holder callbacks so a pending camera start goes ahead.
 * nextStarted alternates main-looper idling with real sleeps so work from other threads can reach
 * the UI thread.
 */
package com.alnonix.eZRecharger;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.util.SparseArray;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.alnonix.eZRecharger.CameraSourceBuild.CameraSourcePreview;
import com.google.android.gms.e.a.b;
import com.google.android.gms.e.a_2;
import com.google.android.gms.e.b.b_2;

import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.time.Duration;
import java.util.Arrays;

import static org.robolectric.Shadows.shadowOf;

/** Test helper: plays the device's part for the scanner screens (surface, camera frames, time). */
final class Camera {
    static final int WIDTH = 640, HEIGHT = 480;

    private Camera() {
    }

    /** An NV21 frame of a card: black lines of text on white, centred. */
    static byte[] card(String... lines) {
        BufferedImage image = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_BYTE_GRAY);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, WIDTH, HEIGHT);
        g.setColor(Color.BLACK);
        g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 30));
        // Centres the block vertically with 44 pixels per line, so the block starts lines.length *
        // 22 above the middle. For two lines, top is 240 - 44 = 196 and the baselines fall at 226
        // and 270.
        int top = HEIGHT / 2 - lines.length * 22;
        for (int i = 0; i < lines.length; i++) {
            int width = g.getFontMetrics().stringWidth(lines[i]);
            g.drawString(lines[i], (WIDTH - width) / 2, top + 30 + i * 44);
        }
        // TYPE_BYTE_GRAY stores one byte per pixel, so this is exactly WIDTH*HEIGHT luma bytes,
        // which is the Y plane NV21 starts with.
        byte[] grey = ((DataBufferByte) image.getRaster().getDataBuffer()).getData();
        // NV21 adds a chroma plane of half the luma size: 640*480*3/2 = 460800 bytes. Filling that
        // tail with 128 means no colour.
        byte[] nv21 = Arrays.copyOf(grey, WIDTH * HEIGHT * 3 / 2);
        Arrays.fill(nv21, WIDTH * HEIGHT, nv21.length, (byte) 128);
        return nv21;
    }

    /** One round of the text recognizer: it hands these blocks, each at the box, to its processor. */
    static void recognize(com.google.android.gms.e.a.c recognizer, Rect box, String... texts) {
        SparseArray<b> items = new SparseArray<>();
        for (String text : texts) {
            // Keys run 0, 1, 2… in text order, since size() grows with each put.
            items.put(items.size(), new b(text, box));
        }
        a_2.b<b> processor = ReflectionHelpers.getField(recognizer, "processor");
        processor.a(new a_2.a<b>(items, new b_2(WIDTH, HEIGHT)));
    }

    /** The window shows: the preview's surface is created, as a device does. */
    static void showSurface(Activity activity) {
        CameraSourcePreview preview = activity.findViewById(R.id.surface_view);
        // The SurfaceView is the preview's first child, as its constructor adds it.
        SurfaceView surface = (SurfaceView) preview.getChildAt(0);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            // Runs every registered callback, the preview's included, against Robolectric's fake
            // holder.
            callback.surfaceCreated(holder);
        }
    }

    /** The camera the screen opened, through its camera source. */
    static android.hardware.Camera opened(Activity activity) {
        Object source = ReflectionHelpers.getField(activity, "cameraSource");
        return ReflectionHelpers.getField(source, "camera");
    }

    /** Lets time pass on the UI thread until the screen starts another one, or about twenty seconds. */
    static Intent nextStarted(Activity activity) {
        // Each round advances the main looper by 50 ms and then sleeps 50 ms of real time so other
        // threads can post their results. 400 rounds give 20 seconds of looper time.
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            sleep(50);
        }
        return null;
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // An interrupt fails the test instead of being swallowed.
            throw new AssertionError(e);
        }
    }
}
