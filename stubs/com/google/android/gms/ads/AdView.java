// Stand-in for Play services ads' AdView: an empty view, since no ad is ever served.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * No ad server answers, so the view stays empty.
     */
    public void loadAd(AdRequest adRequest) {
    }
}
