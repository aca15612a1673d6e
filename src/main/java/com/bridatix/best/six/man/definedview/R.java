package com.bridatix.best.six.man.definedview;

public final class R {
    public static final class attr {
    }

    public static final class dimen {
        public static int activity_horizontal_margin = 2130903040;
        public static int activity_vertical_margin = 2130903041;
    }

    public static final class drawable {
        public static int edit_delete = 2130837504;
        public static int edit_error_background = 2130837505;
        public static int ic_launcher = 2130837506;
    }

    public static final class string {
        public static int app_name = 2130968576;
    }

    public static final class style {
        public static int AppBaseTheme = 2131034112;
        public static int AppTheme = 2131034113;
    }
}
