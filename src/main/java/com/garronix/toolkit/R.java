package com.garronix.toolkit;

public final class R {
    private R(){}

    public static final class color {
        private color(){}
        public static final int colorAccent = 0x7f0600bb;
        public static final int colorPrimary = 0x7f0600bc;
        public static final int colorPrimaryDark = 0x7f0600bd;
    }

    public static final class dimen {
        private dimen(){}
        public static final int activity_horizontal_margin = 0x7f07004f;
        public static final int activity_vertical_margin = 0x7f070050;
    }

    public static final class layout {
        private layout(){}
        public static final int activity_main = 0x7f0c0020;
    }

    public static final class mipmap {
        private mipmap(){}
        public static final int ic_launcher = 0x7f0e0016;
    }

    public static final class string {
        private string(){}
        public static final int app_name = 0x7f11002a;
    }

    public static final class style {
        private style(){}
        public static final int AppTheme = 0x7f120010;
    }
}
