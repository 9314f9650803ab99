package com.syvazo;

public final class R {

    public static final class attr {
        public static final int orientation = 2130771979;
    }

    public static final class color {
        public static final int card_bg = 2131361792;
        public static final int card_border = 2131361793;
        public static final int card_outline = 2131361794;
        public static final int som_blue = 2131361828;
        public static final int som_pink = 2131361835;
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131427328;
        public static final int activity_vertical_margin = 2131427329;
    }

    public static final class drawable {
        public static final int bg_selector = 2130837508;
        public static final int camera = 2130837524;
        public static final int card_bg = 2130837525;
        public static final int card_rounded_corner = 2130837526;
        public static final int card_scatter = 2130837527;
        public static final int cats = 2130837528;
        public static final int dislike = 2130837576;
        public static final int heart = 2130837579;
        public static final int ic_launcher = 2130837588;
        public static final int ic_like = 2130837589;
        public static final int iconinfo2 = 2130837609;
        public static final int like = 2130837611;
        public static final int liketext = 2130837612;
        public static final int logo1024_transparent = 2130837613;
        public static final int nopetext = 2130837632;
        public static final int people = 2130837633;
        public static final int picture1 = 2130837634;
        public static final int picture2 = 2130837635;
        public static final int picture3 = 2130837636;
        public static final int slideshow = 2130837659;
    }

    public static final class id {
        public static final int btn_sep_1 = 2131230926;
        public static final int btn_sep_2 = 2131230927;
        public static final int description = 2131230887;
        public static final int disordered = 2131230730;
        public static final int divider_bottom = 2131230923;
        public static final int divider_title = 2131230922;
        public static final int global_container = 2131230882;
        public static final int ic_like = 2131230885;
        public static final int ic_nope = 2131230886;
        public static final int image = 2131230884;
        public static final int image_1 = 2131230924;
        public static final int image_2 = 2131230925;
        public static final int info = 2131230888;
        public static final int ordered = 2131230729;
        public static final int title = 2131230883;
    }

    public static final class layout {
        public static final int card_img_layout = 2130903066;
        public static final int std_card_inner = 2130903088;
    }

    public static final class string {
        public static final int action_settings = 2131558451;
        public static final int app_name = 2131558467;
        public static final int hello_world = 2131558550;
    }

    public static final class styleable {
        public static final int[] CardContainer = {16842927, 2130771979};
        public static final int CardContainer_android_gravity = 0;
        public static final int CardContainer_orientation = 1;
    }
}
