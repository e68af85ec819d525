package com.zenbefen.android.mod_home;

/**
 * Class for accessing Gradle generated attributes, resources, and assets.
 */
@SuppressWarnings({"WeakerAccess", "unused", "StaticFinalTypeMayBeInterface", "StaticOrDefaultInterfaceMethod"})
public final class R {
  private R() {
  }

  public static final class layout {
    public static final int activity_home;

    public static final int fragment_bottom_navigation_bar;

    public static final int fragment_home;

    public static final int item_adfloat_tiled;

    static {
      activity_home = 0x7f0b0020;
      fragment_bottom_navigation_bar = 0x7f0b0061;
      fragment_home = 0x7f0b0062;
      item_adfloat_tiled = 0x7f0b0075;
    }
 }

  public static final class id {
    public static final int bottom_tab = 0x7f08007c;

    public static final int bumpImageView;

    public static final int child_fragment_container;

    public static final int close;

    public static final int container = 0x7f0800c3;

    public static final int home_content = 0x7f080173;

    public static final int home_fragment_content = 0x7f080174;

    public static final int imageView;

    public static final int viewpager = 0x7f0803b9;

    static {
      bumpImageView = 0x7f080092;
      child_fragment_container = 0x7f0800ae;
      close = 0x7f0800bd;
      imageView = 0x7f080184;
    }
 }
}
