package com.telritro.passcodeview;

public final class R {
  private R() {
  }

  public static final class attr {
    public static final int dividerColor = 0x7f0400c4;

    public static final int fingerprintDefaultText = 0x7f040128;

    public static final int fingerprintEnable = 0x7f040129;

    public static final int fingerprintTextColor = 0x7f04012a;

    public static final int fingerprintTextSize = 0x7f04012b;

    public static final int giveTactileFeedback = 0x7f040144;

    public static final int noOfColumns = 0x7f040236;

    public static final int noOfRows = 0x7f040237;

    public static final int patternLineColor = 0x7f04024d;

    public static final int pin_titleText = 0x7f040256;

    public static final int pin_titleTextColor = 0x7f040257;

    public static final int titleText = 0x7f04037c;

    public static final int titleTextColor = 0x7f04037e;

    private attr() {
    }
  }

  public static final class color {
    public static final int lib_divider_color = 0x7f06012d;

    public static final int lib_indicator_filled_color = 0x7f06012e;

    public static final int lib_indicator_stroke_color = 0x7f06012f;

    public static final int lib_key_background_color = 0x7f060130;

    public static final int lib_key_default_color = 0x7f060131;

    private color() {
    }
  }

  public static final class dimen {
    public static final int lib_divider_horizontal_margin = 0x7f0700b0;

    public static final int lib_divider_vertical_margin = 0x7f0700b1;

    public static final int lib_dot_cell_radius_radius = 0x7f0700b2;

    public static final int lib_fingerprint_status_text_size = 0x7f0700b3;

    public static final int lib_indicator_padding = 0x7f0700b4;

    public static final int lib_indicator_radius = 0x7f0700b5;

    public static final int lib_indicator_stroke_width = 0x7f0700b6;

    public static final int lib_key_padding = 0x7f0700b7;

    public static final int lib_key_stroke_width = 0x7f0700b8;

    public static final int lib_key_text_size = 0x7f0700b9;

    public static final int lib_min_touch_radius = 0x7f0700ba;

    public static final int lib_title_text_size = 0x7f0700bb;

    public static final int lib_title_vertical_margin = 0x7f0700bc;

    private dimen() {
    }
  }

  public static final class drawable {
    public static final int ic_back_space = 0x7f080102;

    public static final int ic_fingerprint = 0x7f080109;

    private drawable() {
    }
  }

  public static final class styleable {
    public static final int[] BasePasscodeView = { 0x7f0400c4, 0x7f040128, 0x7f040129, 0x7f04012a, 0x7f04012b, 0x7f040144 };

    public static final int BasePasscodeView_dividerColor = 0;

    public static final int BasePasscodeView_fingerprintDefaultText = 1;

    public static final int BasePasscodeView_fingerprintEnable = 2;

    public static final int BasePasscodeView_fingerprintTextColor = 3;

    public static final int BasePasscodeView_fingerprintTextSize = 4;

    public static final int BasePasscodeView_giveTactileFeedback = 5;

    public static final int[] PatternView = { 0x7f040236, 0x7f040237, 0x7f04024d, 0x7f04037c, 0x7f04037e };

    public static final int PatternView_noOfColumns = 0;

    public static final int PatternView_noOfRows = 1;

    public static final int PatternView_patternLineColor = 2;

    public static final int PatternView_titleText = 3;

    public static final int PatternView_titleTextColor = 4;

    public static final int[] PinView = { 0x7f040256, 0x7f040257 };

    public static final int PinView_pin_titleText = 0;

    public static final int PinView_pin_titleTextColor = 1;

    private styleable() {
    }
  }
}
