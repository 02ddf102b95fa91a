package com.zaldavo.shuiyinxiangji;

public final class R {
  private R() {
  }

  public static final class color {
    /**
     * Resource ID #0x7f050021
     */
    public static final int black = 0x7f050021;
    /**
     * Resource ID #0x7f05023b
     */
    public static final int purple_200 = 0x7f05023b;
    /**
     * Resource ID #0x7f05023c
     */
    public static final int purple_500 = 0x7f05023c;
    /**
     * Resource ID #0x7f05023d
     */
    public static final int purple_700 = 0x7f05023d;
    /**
     * Resource ID #0x7f05024b
     */
    public static final int teal_200 = 0x7f05024b;
    /**
     * Resource ID #0x7f05024c
     */
    public static final int teal_700 = 0x7f05024c;
    /**
     * Resource ID #0x7f050252
     */
    public static final int white = 0x7f050252;

    private color() {
    }
  }

  public static final class drawable {
    /**
     * Resource ID #0x7f070067
     */
    public static final int ic_launcher_background = 0x7f070067;
    /**
     * Resource ID #0x7f070068
     */
    public static final int ic_launcher_foreground = 0x7f070068;

    private drawable() {
    }
  }

  public static final class id {
    /**
     * Resource ID #0x7f080063
     */
    public static final int button_capture = 0x7f080063;
    /**
     * Resource ID #0x7f0800d3
     */
    public static final int id_tu_cameradisplay = 0x7f0800d3;
    /**
     * Resource ID #0x7f0800d4
     */
    public static final int id_tv_location = 0x7f0800d4;
    /**
     * Resource ID #0x7f0800d5
     */
    public static final int id_tv_time = 0x7f0800d5;

    private id() {
    }
  }

  public static final class layout {
    /**
     * Resource ID #0x7f0b001c
     */
    public static final int activity_main = 0x7f0b001c;

    private layout() {
    }
  }

  public static final class mipmap {
    /**
     * Resource ID #0x7f0d0000
     */
    public static final int cameraselectiocn = 0x7f0d0000;
    /**
     * Resource ID #0x7f0d0001
     */
    public static final int ic_launcher = 0x7f0d0001;
    /**
     * Resource ID #0x7f0d0002
     */
    public static final int ic_launcher_round = 0x7f0d0002;
    /**
     * Resource ID #0x7f0d0003
     */
    public static final int takephoto = 0x7f0d0003;

    private mipmap() {
    }
  }

  public static final class string {
    /**
     * Resource ID #0x7f0f001c
     */
    public static final int app_name = 0x7f0f001c;

    private string() {
    }
  }

  public static final class style {
    /**
     * Resource ID #0x7f100008
     */
    public static final int AppTheme = 0x7f100008;
    /**
     * Resource ID #0x7f100009
     */
    public static final int AppTheme_FullScreen = 0x7f100009;
    /**
     * Resource ID #0x7f100117
     */
    public static final int FullScreenDialogTheme = 0x7f100117;
    /**
     * Resource ID #0x7f100118
     */
    public static final int FullScreenDialogThemeBgClear = 0x7f100118;
    /**
     * Resource ID #0x7f100119
     */
    public static final int FullScreenDialogThemeBgGray = 0x7f100119;

    private style() {
    }
  }

  public static final class xml {
    /**
     * Resource ID #0x7f120000
     */
    public static final int backup_rules = 0x7f120000;
    /**
     * Resource ID #0x7f120001
     */
    public static final int data_extraction_rules = 0x7f120001;

    private xml() {
    }
  }
}
