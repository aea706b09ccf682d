package com.lorrolor.widget.datepicker;

public final class R {

  public static final class array {
    public static final int month_name=0x7f020000;
  }
  public static final class attr {
    public static final int backgroundColor=0x7f030032;
    public static final int currentNumber=0x7f03006a;
    public static final int dividerLineColor=0x7f030072;
    public static final int endNumber=0x7f030080;
    public static final int flagText=0x7f030087;
    public static final int flagTextColor=0x7f030088;
    public static final int flagTextSize=0x7f030089;
    public static final int rowNumber=0x7f03010f;
    public static final int startNumber=0x7f030123;
    public static final int textColor=0x7f03013a;
    public static final int textSize=0x7f03013d;
    public static final int verticalSpacing=0x7f03015a;
  }
  public static final class drawable {
    public static final int nt_datepicker_shape=0x7f070123;
  }
  public static final class id {
    public static final int day_picker=0x7f080076;
    public static final int hour_picker=0x7f0800b0;
    public static final int minute_picker=0x7f08016e;
    public static final int month_picker=0x7f08016f;
    public static final int year_picker=0x7f080334;
  }
  public static final class layout {
    public static final int date_picker_layout=0x7f0a0025;
  }
  public static final class styleable {
    /** Attributes that can be used with a NumberPicker.
       @see #NumberPicker_backgroundColor
       @see #NumberPicker_currentNumber
       @see #NumberPicker_dividerLineColor
       @see #NumberPicker_endNumber
       @see #NumberPicker_flagText
       @see #NumberPicker_flagTextColor
       @see #NumberPicker_flagTextSize
       @see #NumberPicker_rowNumber
       @see #NumberPicker_startNumber
       @see #NumberPicker_textColor
       @see #NumberPicker_textSize
       @see #NumberPicker_verticalSpacing
     */
    public static final int[] NumberPicker = {
      0x7f030032, 0x7f03006a, 0x7f030072, 0x7f030080,
      0x7f030087, 0x7f030088, 0x7f030089, 0x7f03010f,
      0x7f030123, 0x7f03013a, 0x7f03013d, 0x7f03015a
    };
    public static final int NumberPicker_backgroundColor = 0;
    public static final int NumberPicker_currentNumber = 1;
    public static final int NumberPicker_dividerLineColor = 2;
    public static final int NumberPicker_endNumber = 3;
    public static final int NumberPicker_flagText = 4;
    public static final int NumberPicker_flagTextColor = 5;
    public static final int NumberPicker_flagTextSize = 6;
    public static final int NumberPicker_rowNumber = 7;
    public static final int NumberPicker_startNumber = 8;
    public static final int NumberPicker_textColor = 9;
    public static final int NumberPicker_textSize = 10;
    public static final int NumberPicker_verticalSpacing = 11;
  }
}
