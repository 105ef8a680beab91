// Stand-in for a SpinKit spinner drawable (the library is not served): a plain violet circle.
package com.github.ybq.android.spinkit.c;

import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;

public class b extends ShapeDrawable {
    public b() {
        super(new OvalShape());
        getPaint().setColor(0xFF8E8ADF);
        setIntrinsicWidth(48);
        setIntrinsicHeight(48);
    }
}
