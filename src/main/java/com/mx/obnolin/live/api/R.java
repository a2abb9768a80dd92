package com.mx.obnolin.live.api;

public final class R {
    private R() {}

    public static final class attr {
        public static int background = 2130968641;
        public static int move_on_touch = 2130969103;
        public static int selectionTint = 2130969203;
        public static int show_trace = 2130969221;
        public static int srcTint = 2130969241;
        public static int thumbGravity = 2130969340;
        public static int thumbSrc = 2130969341;
        public static int thumb_padding = 2130969345;
        public static int thumb_size = 2130969346;
        private attr() {}
    }

    public static final class color {
        public static int shadow_color = 2131099823;
        public static int video_control_time_color = 2131099840;
        public static int video_play_background = 2131099841;
        public static int video_play_loading_color = 2131099842;
        public static int video_progress_bar_background = 2131099843;
        public static int video_progress_bar_progress = 2131099844;
        public static int video_progress_bar_thumb = 2131099845;
        public static int video_title_background_color = 2131099846;
        public static int video_title_color = 2131099847;
        private color() {}
    }

    public static final class dimen {
        public static int text_size_12 = 2131165851;
        private dimen() {}
    }

    public static final class drawable {
        public static int arrow_left = 2131230806;
        public static int custom_progress = 2131230849;
        public static int custom_thumb = 2131230850;
        public static int ic_download = 2131230948;
        public static int ic_pause = 2131230954;
        public static int ic_play = 2131230955;
        public static int ic_video_edit = 2131230957;
        public static int range_view_background = 2131230983;
        public static int video_trim_line = 2131231028;
        private drawable() {}
    }

    public static final class id {
        public static int btn_back = 2131361912;
        public static int btn_download = 2131361913;
        public static int btn_start_trim = 2131361917;
        public static int btn_video_edit = 2131361919;
        public static int cl_parent_view = 2131361938;
        public static int current = 2131361955;
        public static int fl_trim_parent = 2131362128;
        public static int iv_thumbnail = 2131362194;
        public static int loading = 2131362279;
        public static int position = 2131362382;
        public static int progress = 2131362385;
        public static int range_view = 2131362394;
        public static int recycler_thumbnail_list = 2131362402;
        public static int start = 2131362473;
        public static int surface_container = 2131362490;
        public static int thumb = 2131362524;
        public static int title = 2131362528;
        public static int total = 2131362539;
        public static int trim_control = 2131362551;
        public static int tv_end_time = 2131362558;
        public static int tv_start_time = 2131362565;
        public static int tv_total_time = 2131362567;
        public static int video_play_background = 2131362602;
        public static int video_player = 2131362603;
        public static int video_resolution = 2131362604;
        public static int video_size = 2131362606;
        private id() {}
    }

    public static final class layout {
        public static int act_video_edit = 2131558428;
        public static int item_video_edit_thumbnail = 2131558498;
        public static int layout_video_edit = 2131558502;
        public static int live_video_layout = 2131558503;
        public static int mx_video_player_portrait = 2131558517;
        private layout() {}
    }

    public static final class styleable {
        public static int RangeSeekBarView_background;
        public static int RangeSeekBarView_move_on_touch = 1;
        public static int RangeSeekBarView_selectionTint = 2;
        public static int RangeSeekBarView_show_trace = 3;
        public static int RangeSeekBarView_srcTint = 4;
        public static int RangeSeekBarView_thumbGravity = 5;
        public static int RangeSeekBarView_thumbSrc = 6;
        public static int RangeSeekBarView_thumb_padding = 7;
        public static int RangeSeekBarView_thumb_size = 8;
        public static int[] RangeSeekBarView = new int[]{2130968641, 2130969103, 2130969203, 2130969221, 2130969241, 2130969340, 2130969341, 2130969345, 2130969346};
        private styleable() {}
    }
}
