package androidx.cardview;

public final class R {

    public static final class attr {
        public static final int cardBackgroundColor          = 2130968694;
        public static final int cardCornerRadius             = 2130968695;
        public static final int cardElevation                = 2130968696;
        public static final int cardMaxElevation             = 2130968698;
        public static final int cardPreventCornerOverlap     = 2130968699;
        public static final int cardUseCompatPadding         = 2130968700;
        public static final int cardViewStyle                = 2130968701;
        public static final int contentPadding               = 2130968782;
        public static final int contentPaddingBottom         = 2130968783;
        public static final int contentPaddingLeft           = 2130968784;
        public static final int contentPaddingRight          = 2130968785;
        public static final int contentPaddingTop            = 2130968786;

        private attr() {
        }
    }

    public static final class color {
        public static final int cardview_dark_background     = 2131099694;
        public static final int cardview_light_background    = 2131099695;
        public static final int cardview_shadow_end_color    = 2131099696;
        public static final int cardview_shadow_start_color  = 2131099697;

        private color() {
        }
    }

    public static final class dimen {
        public static final int cardview_compat_inset_shadow = 2131165266;
        public static final int cardview_default_elevation   = 2131165267;
        public static final int cardview_default_radius      = 2131165268;

        private dimen() {
        }
    }

    public static final class style {
        public static final int Base_CardView                = 2131886093;
        public static final int CardView                     = 2131886309;
        public static final int CardView_Dark                = 2131886310;
        public static final int CardView_Light               = 2131886311;

        private style() {
        }
    }

    public static final class styleable {
        public static final int CardView_android_minHeight        = 1;
        public static final int CardView_android_minWidth         = 0;
        public static final int CardView_cardBackgroundColor      = 2;
        public static final int CardView_cardCornerRadius         = 3;
        public static final int CardView_cardElevation            = 4;
        public static final int CardView_cardMaxElevation         = 5;
        public static final int CardView_cardPreventCornerOverlap = 6;
        public static final int CardView_cardUseCompatPadding     = 7;
        public static final int CardView_contentPadding           = 8;
        public static final int CardView_contentPaddingBottom     = 9;
        public static final int CardView_contentPaddingLeft       = 10;
        public static final int CardView_contentPaddingRight      = 11;
        public static final int CardView_contentPaddingTop        = 12;
        public static final int[] CardView = new int[]{
                16843071, // index 0
                16843072, // index 1
                2130968694, // index 2
                2130968695, // index 3
                2130968696, // index 4
                2130968698, // index 5
                2130968699, // index 6
                2130968700, // index 7
                2130968782, // index 8
                2130968783, // index 9
                2130968784, // index 10
                2130968785, // index 11
                2130968786  // index 12
        };

        private styleable() {
        }
    }

    private R() {
    }
}
