package org.gartario.widget;

public final class R {

    public static final class attr {
        public static final int multiSliderStyle = 0x7f0100e7;
        public static final int scaleMin = 0x7f0100db;
        public static final int scaleMax = 0x7f0100dc;
        public static final int scaleStep = 0x7f0100dd;
        public static final int stepsThumbsApart = 0x7f0100de;
        public static final int drawThumbsApart = 0x7f0100df;
        public static final int thumbNumber = 0x7f0100e0;
        public static final int thumbValue1 = 0x7f0100e1;
        public static final int thumbValue2 = 0x7f0100e2;
        public static final int range1 = 0x7f0100e3;
        public static final int range2 = 0x7f0100e4;
        public static final int range = 0x7f0100e5;
        public static final int mirrorForRTL = 0x7f0100e6;
    }

    public static final class drawable {
        public static final int seek_thumb_normal = 2130837744;
        public static final int seek_thumb_pressed = 2130837745;

        public static final int multislider_scrubber_control_disabled_holo = 2130837715;
        public static final int multislider_scrubber_control_focused_holo = 2130837716;
        public static final int multislider_scrubber_control_normal_holo = 2130837717;
        public static final int multislider_scrubber_control_pressed_holo = 2130837718;
        public static final int multislider_scrubber_control_selector_holo_light = 2130837719;
        public static final int multislider_scrubber_primary_holo = 2130837720;
        public static final int multislider_scrubber_progress_horizontal_holo_light = 2130837721;
        public static final int multislider_scrubber_secondary_holo = 2130837722;
        public static final int multislider_scrubber_track_holo_light = 2130837723;
    }

    public static final class styleable {
        public static final int[] MultiSlider = {
            0x01010142, 0x01010143, 0x0101036f, 0x7f0100db,
            0x7f0100dc, 0x7f0100dd, 0x7f0100de, 0x7f0100df,
            0x7f0100e0, 0x7f0100e1, 0x7f0100e2, 0x7f0100e3,
            0x7f0100e4, 0x7f0100e5, 0x7f0100e6
        };
        public static final int MultiSlider_android_thumb = 0;
        public static final int MultiSlider_android_thumbOffset = 1;
        public static final int MultiSlider_android_track = 2;
        public static final int MultiSlider_scaleMin = 3;
        public static final int MultiSlider_scaleMax = 4;
        public static final int MultiSlider_scaleStep = 5;
        public static final int MultiSlider_stepsThumbsApart = 6;
        public static final int MultiSlider_drawThumbsApart = 7;
        public static final int MultiSlider_thumbNumber = 8;
        public static final int MultiSlider_thumbValue1 = 9;
        public static final int MultiSlider_thumbValue2 = 10;
        public static final int MultiSlider_range1 = 11;
        public static final int MultiSlider_range2 = 12;
        public static final int MultiSlider_range = 13;
        public static final int MultiSlider_mirrorForRTL = 14;

        public static final int[] MultiSliderTheme = {
            0x7f0100e7
        };
        public static final int MultiSliderTheme_multiSliderStyle = 0;
    }
}
