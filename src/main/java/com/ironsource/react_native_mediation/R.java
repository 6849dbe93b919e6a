package com.ironsource.react_native_mediation;

public final class R {
  private R() {
  }

  public static final class drawable {
    public static int badge;

    private drawable() {
    }

    static {
      drawable.badge = 2131230954;
    }
  }
  public static final class id {
    public static int adAdvertiser;
    public static int adAppIcon;
    public static int adBadge;
    public static int adBody;
    public static int adCallToAction;
    public static int adDetailsLayout;
    public static int adMedia;
    public static int adPrice;
    public static int adStore;
    public static int adTextLayout;
    public static int adTitle;
    public static int stackBottomView;
    public static int stackTopView;
    public static int topView;

    private id() {
    }

    static {
      id.adAdvertiser = 2131361874;
      id.adAppIcon = 2131361875;
      id.adBadge = 2131361876;
      id.adBody = 2131361877;
      id.adCallToAction = 2131361878;
      id.adDetailsLayout = 2131361879;
      id.adMedia = 2131361880;
      id.adPrice = 2131361881;
      id.adStore = 2131361882;
      id.adTextLayout = 2131361883;
      id.adTitle = 2131361884;
      id.stackBottomView = 2131362507;
      id.stackTopView = 2131362508;
      id.topView = 2131362582;
    }
  }
  public static final class layout {
    public static int medium_level_play_native_ad_template;
    public static int small_level_play_native_ad_template;

    private layout() {
    }

    static {
      layout.medium_level_play_native_ad_template = 2131558518;
      layout.small_level_play_native_ad_template = 2131558582;
    }
  }
}
