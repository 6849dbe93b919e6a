/*
 * Holds one process-wide IronSource banner layout through a lazily created static instance.
 * createInstance makes the instance only if none exists, and getInstance returns null before that.
 * destroy only clears the static reference and leaves the old object's banner in place.
 */
package com.tordatia.ssg.ads;

import com.ironsource.mediationsdk.IronSourceBannerLayout;

public class IronSrcBannerStateManager {
    private static IronSrcBannerStateManager instance;

    public boolean isBannerDestroyed() {
        // Having no banner counts as destroyed.
        if(this.banner == null) return true;
        return this.banner.isDestroyed();
    }

    public static void createInstance() {
        if(IronSrcBannerStateManager.instance == null) {
            IronSrcBannerStateManager.instance = new IronSrcBannerStateManager();
        }
    }

    public static IronSrcBannerStateManager getInstance() {
        return IronSrcBannerStateManager.instance;
    }

    private IronSourceBannerLayout banner;

    public void destroy() {
        IronSrcBannerStateManager.instance = null;
    }

    public IronSourceBannerLayout getBanner() {
        return this.banner;
    }

    public void setBanner(IronSourceBannerLayout banner) {
        this.banner = banner;
    }
}
