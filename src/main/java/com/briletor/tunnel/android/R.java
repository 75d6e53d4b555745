package com.briletor.tunnel.android;

public final class R {
    public static final class style {
        public static final int AppBaseTheme=0x7f0e0006; 
        public static final int AppTheme=0x7f0e0007;
    }
    public static final class string {
        public static final int app_name=0x7f0d0032;
    }
    public static final class drawable {
        public static final int ic_launcher=0x7f0800e7;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f07004b;
        public static final int activity_vertical_margin=0x7f07004c;
    }
}
