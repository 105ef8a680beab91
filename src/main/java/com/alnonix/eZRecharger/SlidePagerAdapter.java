/*
 * Supplies intro slides to a PagerAdapter-driven pager: each page inflates slide_layout and fills
 * it from the same index of parallel image, title and note arrays. The pager reads getCount for
 * the number of pages, calls instantiateItem to build and attach a page, matches pages to views
 * through isViewFromObject, and calls destroyItem to detach them.
 */
package com.alnonix.eZRecharger;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class SlidePagerAdapter extends PagerAdapter {

    LayoutInflater inflater;
    Context context;


    // slide images
    public int[] slideImages = new int[]{
            R.drawable.applogo,
            R.drawable.quicklogoslide,
            R.drawable.dialogtvslide
    };
    // slide headings
    public String[] slideTitles = new String[]{
            "Smart Recharge",
            "Use The App\nShortcut",
            "Dialog TV"
    };
    // slide sub headings
    public String[] slideSubtitles = new String[]{
            "Simple &amp; Powerful Scanner",
            "",
            ""
    };
    // slide notes
    public String[] slideNotes = new String[]{
            "All mobile networks\nin Sri Lanka\nare supported",
            "It will automatically recharge\nyour recharge card.\nGet the shortcut in the settings",
            "Now you can easily recharge\nyour\nDialog perday tv account"
    };


    public SlidePagerAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        // The page count comes from the image array alone, so the title and note arrays need at
        // least as many entries or instantiateItem will throw.
        return slideImages.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // instantiateItem returns the page view itself as the key, so an identity comparison is
        // enough. The cast requires slide_layout's root to be a RelativeLayout.
        return view == ((RelativeLayout) o);
    }


    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View v = inflater.inflate(R.layout.slide_layout, container, false);
        ImageView slideImg = v.findViewById(R.id.slide_icon);
        TextView title = v.findViewById(R.id.heading);
        TextView subtitle = v.findViewById(R.id.headingdesc);
        TextView note = v.findViewById(R.id.noteText);

        // typefaces
        Typeface.createFromAsset(title.getContext().getAssets(), "fonts/roboto.light.ttf");
        Typeface.createFromAsset(title.getContext().getAssets(), "fonts/roboto.thin.ttf");

        slideImg.setImageResource(slideImages[position]);
        title.setText(slideTitles[position]);
        note.setText(slideNotes[position]);

        // Only the first slide keeps its subtitle view; the others hide it so it takes up no
        // space.
        if (position != 0)
            subtitle.setVisibility(View.GONE);

        // A PagerAdapter must add the page to the container itself; returning the view does not
        // attach it.
        container.addView(v);

        return v;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((RelativeLayout) object);
    }

}
