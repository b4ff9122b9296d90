// Stand-in for the Google Mobile Ads SDK's AdView: the ad service is not rebuilt here.
// A plain, empty View that the screens' banner rows hold; it loads and shows no ad and
// takes a banner strip: the width it is given and 50 dp of height.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {

    public AdView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int bannerHeight = (int) (50 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), resolveSize(bannerHeight, heightMeasureSpec));
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    /** Nothing is fetched: there is no ad service behind this stand-in. */
    public void loadAd(AdRequest adRequest) {
    }
}
