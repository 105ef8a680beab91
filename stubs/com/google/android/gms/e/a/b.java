// Stand-in for Google Mobile Vision's text block (the vision library is not served): b() is the
// block's text, c() its bounding box in the frame.
package com.google.android.gms.e.a;

import android.graphics.Rect;

public class b {
    private final String text;
    private final Rect box;

    public b(String text, Rect box) {
        this.text = text;
        this.box = box;
    }

    public String b() {
        return text;
    }

    public Rect c() {
        return box;
    }
}
