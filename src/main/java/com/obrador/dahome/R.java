package com.obrador.dahome;

public final class R {
    private R() {
    }

    public static final class color {
        public static final int black = 2131034146;
        public static final int blue = 2131034147;
        public static final int colorAccent = 2131034162;
        public static final int colorPrimary = 2131034163;
        public static final int colorPrimaryDark = 2131034164;
        public static final int gray = 2131034211;
        public static final int gray_text = 2131034212;
        public static final int light_gray = 2131034215;
        public static final int net_page_button = 2131034301;
        public static final int net_page_button_screen = 2131034302;
        public static final int red = 2131034317;
        public static final int white = 2131034341;

        private color() {
        }
    }

    public static final class dimen {
        public static final int fab_margin = 2131099794;
        public static final int pageMarginLeft = 2131100053;
        public static final int textSplit = 2131100066;
        public static final int water_edit_text_size = 2131100075;
        public static final int water_edit_title_label_size = 2131100076;
        public static final int water_info_padding = 2131100077;
        public static final int water_info_row = 2131100078;
        public static final int water_info_row_split = 2131100079;
        public static final int water_info_text_size = 2131100080;
        public static final int water_info_title_text_size = 2131100081;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int bg_button = 2131165272;
        public static final int bg_button_cancel = 2131165273;
        public static final int bg_camera_zoom = 2131165274;
        public static final int bg_choose_pop = 2131165275;
        public static final int bg_default_text_color = 2131165276;
        public static final int bg_no_net_screen = 2131165277;
        public static final int bg_point = 2131165278;
        public static final int bg_reload = 2131165279;
        public static final int bg_text = 2131165280;
        public static final int bg_water_button = 2131165281;
        public static final int bg_water_pop = 2131165282;
        public static final int check_thumb = 2131165291;
        public static final int check_thumb_no = 2131165292;
        public static final int check_track = 2131165293;
        public static final int check_track_no = 2131165294;
        public static final int ic_close = 2131165305;
        public static final int ic_launcher_background = 2131165309;
        public static final int ic_photo_default = 2131165315;
        public static final int ic_shutter = 2131165316;
        public static final int ic_shutter_normal = 2131165317;
        public static final int ic_shutter_pressed = 2131165318;
        public static final int icon_camera = 2131165321;
        public static final int icon_doc = 2131165322;
        public static final int icon_no_net = 2131165323;
        public static final int icon_no_net_screen = 2131165324;
        public static final int icon_other = 2131165325;
        public static final int icon_pdf = 2131165326;
        public static final int icon_ppt = 2131165327;
        public static final int icon_txt = 2131165328;
        public static final int icon_video = 2131165329;
        public static final int icon_weixin = 2131165330;
        public static final int icon_xiangce = 2131165331;
        public static final int icon_xls = 2131165332;
        public static final int icon_zip = 2131165333;
        public static final int map_point = 2131165334;
        public static final int mood_title = 2131165345;
        public static final int thumb = 2131165370;
        public static final int to_right = 2131165371;
        public static final int track = 2131165374;
        public static final int video_play = 2131165376;
        public static final int video_stop = 2131165377;

        private drawable() {
        }
    }

    public static final class id {
        public static final int action_cameraFragment_to_viewPhotoFragment = 2131230775;
        public static final int action_cameraFragment_to_webFragment = 2131230776;
        public static final int action_netFragment_to_webFragment = 2131230786;
        public static final int action_viewPhotoFragment_to_cameraFragment = 2131230788;
        public static final int action_viewPhotoFragment_to_webFragment = 2131230789;
        public static final int action_webFragment_to_cameraFragment = 2131230790;
        public static final int action_webFragment_to_netFragment = 2131230791;
        public static final int btnCamera = 2131230817;
        public static final int btn_pro_info_close = 2131230820;
        public static final int btn_reload = 2131230821;
        public static final int btn_video_play = 2131230823;
        public static final int btn_video_stop = 2131230824;
        public static final int cameraFragment = 2131230827;
        public static final int et_pro_info_value = 2131230896;
        public static final int guideline1 = 2131230929;
        public static final int imageView = 2131230941;
        public static final int imageView2 = 2131230942;
        public static final int iv_close_pro_info = 2131230960;
        public static final int iv_close_water = 2131230961;
        public static final int iv_logo = 2131230962;
        public static final int iv_photo = 2131230963;
        public static final int iv_point = 2131230964;
        public static final int line_title_photo = 2131230975;
        public static final int line_title_select = 2131230976;
        public static final int line_title_use = 2131230977;
        public static final int line_title_video = 2131230978;
        public static final int ll_address = 2131230982;
        public static final int ll_bottom = 2131230983;
        public static final int ll_box = 2131230984;
        public static final int ll_control = 2131230986;
        public static final int ll_info = 2131230987;
        public static final int ll_location = 2131230988;
        public static final int ll_mood = 2131230989;
        public static final int ll_photo = 2131230990;
        public static final int ll_point = 2131230991;
        public static final int ll_text_color = 2131230992;
        public static final int ll_title_photo = 2131230993;
        public static final int ll_title_select = 2131230994;
        public static final int ll_title_use = 2131230995;
        public static final int ll_title_video = 2131230996;
        public static final int ll_water_model = 2131230997;
        public static final int ll_water_select = 2131230998;
        public static final int ll_water_show = 2131230999;
        public static final int navHostFragment = 2131231056;
        public static final int netFragment = 2131231064;
        public static final int nva_main = 2131231073;
        public static final int preview = 2131231093;
        public static final int rl_pro_info_edit = 2131231107;
        public static final int rv_water_select = 2131231112;
        public static final int sb_font_size = 2131231116;
        public static final int switch_address = 2131231169;
        public static final int switch_mood = 2131231170;
        public static final int switch_mood_font = 2131231171;
        public static final int switch_time = 2131231172;
        public static final int text = 2131231194;
        public static final int tv_address = 2131231234;
        public static final int tv_address_value = 2131231235;
        public static final int tv_again = 2131231236;
        public static final int tv_camera = 2131231237;
        public static final int tv_cancel = 2131231238;
        public static final int tv_close_water = 2131231239;
        public static final int tv_location_cancel = 2131231241;
        public static final int tv_location_open = 2131231242;
        public static final int tv_mood = 2131231243;
        public static final int tv_mood_font_size_value = 2131231244;
        public static final int tv_mood_value = 2131231245;
        public static final int tv_ok = 2131231246;
        public static final int tv_one = 2131231247;
        public static final int tv_point = 2131231248;
        public static final int tv_pro_info_label = 2131231249;
        public static final int tv_pro_info_title = 2131231250;
        public static final int tv_text_color = 2131231251;
        public static final int tv_time = 2131231252;
        public static final int tv_time_value = 2131231253;
        public static final int tv_title_photo = 2131231255;
        public static final int tv_title_select = 2131231256;
        public static final int tv_title_use = 2131231257;
        public static final int tv_title_video = 2131231258;
        public static final int tv_two = 2131231259;
        public static final int tv_video = 2131231261;
        public static final int tv_weixin = 2131231262;
        public static final int tv_xiangce = 2131231263;
        public static final int tv_zoom = 2131231264;
        public static final int video_viewer = 2131231274;
        public static final int viewPhotoFragment = 2131231277;
        public static final int webFragment = 2131231285;
        public static final int webview = 2131231286;

        private id() {
        }
    }

    public static final class layout {
        public static final int activity_main = 2131427357;
        public static final int fragment_camera = 2131427375;
        public static final int fragment_net = 2131427377;
        public static final int fragment_view_photo = 2131427378;
        public static final int fragment_water_model = 2131427379;
        public static final int fragment_water_mood = 2131427380;
        public static final int fragment_web = 2131427381;
        public static final int pop_intent_choose = 2131427435;
        public static final int view_foot = 2131427457;

        private layout() {
        }
    }

    public static final class mipmap {
        public static final int bg_update_top = 2131558400;
        public static final int icon_app = 2131558403;

        private mipmap() {
        }
    }

    public static final class navigation {
        public static final int nva_main = 2131623936;

        private navigation() {
        }
    }

    public static final class string {
        public static final int app_bar_color = 2131820572;
        public static final int app_bar_text_model = 2131820573;
        public static final int app_name = 2131820574;
        public static final int app_update_guid = 2131820575;
        public static final int app_url = 2131820576;
        public static final int can_share_file = 2131820580;
        public static final int edit_pro_name_label = 2131820588;
        public static final int hello_blank_fragment = 2131820593;
        public static final int info_show_head = 2131820597;
        public static final int max_upload_mun = 2131820619;
        public static final int sure = 2131820668;
        public static final int use_file_select = 2131820670;

        private string() {
        }
    }

    public static final class style {
        public static final int Theme_DAHome = 2131886496;

        private style() {
        }
    }

    public static final class xml {
        public static final int backup_rules = 2132017152;
        public static final int data_extraction_rules = 2132017153;
        public static final int file_paths = 2132017154;
        public static final int network_security_config = 2132017155;

        private xml() {
        }
    }
}
