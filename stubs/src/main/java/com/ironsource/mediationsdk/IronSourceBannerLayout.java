// Stand-in for the IronSource SDK's IronSourceBannerLayout (plain ad-SDK stand-in): the view that a
// banner is shown in.
package com.ironsource.mediationsdk;

import android.content.Context;
import android.widget.FrameLayout;

public class IronSourceBannerLayout extends FrameLayout {
    private boolean destroyed = false;

    public IronSourceBannerLayout(Context context) {
        super(context);
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    public void destroyBanner() {
        removeAllViews();
        destroyed = true;
    }
}
