// Stand-in for Google Mobile Vision's frame metadata (the vision library is not served): the size
// of the frame that a detection came from; a() is its width, b() its height.
package com.google.android.gms.e.b;

public class b_2 {
    private final int width;
    private final int height;

    public b_2(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int a() {
        return width;
    }

    public int b() {
        return height;
    }
}
