package com.miriria.lib;

public final class R {
    public static final class attr
    {
        public static final int backgroundMT=0x7f030035;
        public static final int foregroundMT=0x7f0300cf;
        public static final int innerShadowColorMT=0x7f0300e3;
        public static final int innerShadowDxMT=0x7f0300e4;
        public static final int innerShadowDyMT=0x7f0300e5;
        public static final int innerShadowRadiusMT=0x7f0300e6;
        public static final int outerShadowColorMT=0x7f030145;
        public static final int outerShadowDxMT=0x7f030146;
        public static final int outerShadowDyMT=0x7f030147;
        public static final int outerShadowRadiusMT=0x7f030148;
        public static final int strokeColorMT=0x7f03017f;
        public static final int strokeJoinStyleMT=0x7f030180;
        public static final int strokeMiterMT=0x7f030181;
        public static final int strokeWidthMT=0x7f030182;
        public static final int typefaceMT=0x7f0301c8;
    }
    public static final class dimen
    {
		public static final int activity_horizontal_margin=0x7f06004b;
		public static final int activity_vertical_margin=0x7f06004c;
    }
    public static final class id
    {
		public static final int bevel=0x7f080037;
		public static final int miter=0x7f0800e2;
		public static final int round=0x7f080116;
    }
    public static final class layout
    {
        public static final int activity_main=0x7f0a0021;
    }
    public static final class string
    {
        public static final int app_name=0x7f0d0028;
    }
    public static final class styleable
    {
        public static final int[] MagicTextView = {
        	0x7f030035, 0x7f0300cf, 0x7f0300e3, 0x7f0300e4,
        	0x7f0300e5, 0x7f0300e6, 0x7f030145, 0x7f030146,
        	0x7f030147, 0x7f030148, 0x7f03017f, 0x7f030180,
        	0x7f030181, 0x7f030182, 0x7f0301c8
        };
        public static final int MagicTextView_backgroundMT = 0;
        public static final int MagicTextView_foregroundMT = 1;
        public static final int MagicTextView_innerShadowColorMT = 2;
        public static final int MagicTextView_innerShadowDxMT = 3;
        public static final int MagicTextView_innerShadowDyMT = 4;
        public static final int MagicTextView_innerShadowRadiusMT = 5;
        public static final int MagicTextView_outerShadowColorMT = 6;
        public static final int MagicTextView_outerShadowDxMT = 7;
        public static final int MagicTextView_outerShadowDyMT = 8;
        public static final int MagicTextView_outerShadowRadiusMT = 9;
        public static final int MagicTextView_strokeColorMT = 10;
        public static final int MagicTextView_strokeJoinStyleMT = 11;
        public static final int MagicTextView_strokeMiterMT = 12;
        public static final int MagicTextView_strokeWidthMT = 13;
        public static final int MagicTextView_typefaceMT = 14;
    }
}
