package com.fenrevel.cutvideo;

public final class R {
    private R() {}

    public static final class anim {
        public static final int ad_scale = 2130771968;

        private anim() {}
    }

    public static final class color {
        public static final int bg1 = 2130968578;
        public static final int bg2 = 2130968579;
        public static final int blue = 2130968580;
        public static final int blue_light = 2130968581;
        public static final int circle_feedback_inner = 2130968586;
        public static final int circle_feedback_outer = 2130968587;
        public static final int circle_more_inner = 2130968588;
        public static final int circle_more_outer = 2130968589;
        public static final int circle_rate_inner = 2130968590;
        public static final int circle_rate_outer = 2130968591;
        public static final int circle_share_inner = 2130968592;
        public static final int circle_share_outer = 2130968593;
        public static final int colorAccent = 2130968594;
        public static final int colorPrimary = 2130968595;
        public static final int colorPrimaryDark = 2130968596;
        public static final int green = 2130968608;
        public static final int main_button1_bottom = 2130968609;
        public static final int main_button1_top = 2130968610;
        public static final int red = 2130968613;
        public static final int top_bar = 2130968614;
        public static final int txt_color_gray = 2130968615;
        public static final int txt_color_white = 2130968616;
        public static final int white = 2130968617;

        private color() {}
    }

    public static final class dimen {
        public static final int InappIconHeight = 2131034112;
        public static final int InappIconWidth = 2131034113;
        public static final int activity_horizontal_margin = 2131034114;
        public static final int activity_vertical_margin = 2131034115;
        public static final int default_margin = 2131034125;
        public static final int main_btn_height = 2131034126;
        public static final int main_btn_mid_margin = 2131034127;
        public static final int main_btn_width = 2131034128;

        private dimen() {}
    }

    public static final class drawable {
        public static final int ad_close = 2131099648;
        public static final int ad_close_bg = 2131099649;
        public static final int appmorewhite = 2131099653;
        public static final int appratewhite = 2131099654;
        public static final int appsharewhite = 2131099655;
        public static final int appsupportwhite = 2131099656;
        public static final int backgroundvideo = 2131099657;
        public static final int btn_nonrounded_orenge = 2131099658;
        public static final int btn_rounded_camera_line = 2131099659;
        public static final int btn_rounded_purpul = 2131099660;
        public static final int btn_rounded_purpul_line = 2131099661;
        public static final int bucketback = 2131099662;
        public static final int cancel = 2131099663;
        public static final int circle_feedback = 2131099664;
        public static final int circle_more = 2131099665;
        public static final int circle_rate = 2131099666;
        public static final int circle_share = 2131099667;
        public static final int custom_progress = 2131099687;
        public static final int diolog_bg2 = 2131099688;
        public static final int gridviewicon = 2131099691;
        public static final int ic_camera = 2131099692;
        public static final int ic_launcher = 2131099693;
        public static final int ic_launcher_background = 2131099694;
        public static final int ic_launcher_round = 2131099695;
        public static final int icon_video_play = 2131099696;
        public static final int img_progress_bar = 2131099697;
        public static final int info = 2131099698;
        public static final int listviewicon = 2131099699;
        public static final int main_camera = 2131099700;
        public static final int main_mystudio = 2131099701;
        public static final int mainbtn_bottom_corner_rounded = 2131099702;
        public static final int mainbtn_outer_rounded_btn = 2131099703;
        public static final int mainbtn_top_corner_rounded = 2131099704;
        public static final int music50 = 2131099705;
        public static final int pause_aud = 2131099720;
        public static final int play_aud = 2131099721;
        public static final int progress_green = 2131099722;
        public static final int progress_red = 2131099723;
        public static final int seek_thumb = 2131099724;
        public static final int seek_thumb_new = 2131099725;
        public static final int seek_thumb_normal_play = 2131099726;
        public static final int sharebtn_rounded_orenge = 2131099727;
        public static final int speedfast2 = 2131099728;
        public static final int speednormal2 = 2131099729;
        public static final int speedslow2 = 2131099730;
        public static final int styled_progress = 2131099731;
        public static final int styled_progress2 = 2131099732;
        public static final int video_pause = 2131099733;
        public static final int video_playoutput = 2131099734;
        public static final int videodelete = 2131099735;
        public static final int videodeletewhite = 2131099736;
        public static final int videoshare = 2131099737;

        private drawable() {}
    }

    public static final class id {
        public static final int AddIconView = 2131165184;
        public static final int BtnMoreApps = 2131165185;
        public static final int BtnRate = 2131165186;
        public static final int BtnShare = 2131165187;
        public static final int BtnSupport = 2131165188;
        public static final int Rlayout = 2131165189;
        public static final int ad = 2131165228;
        public static final int adFaceBook = 2131165229;
        public static final int ad_advertiser = 2131165230;
        public static final int ad_app_icon = 2131165231;
        public static final int ad_app_icon_top = 2131165232;
        public static final int ad_banner_container = 2131165233;
        public static final int ad_body = 2131165234;
        public static final int ad_call_to_action = 2131165235;
        public static final int ad_headline = 2131165236;
        public static final int ad_media = 2131165237;
        public static final int ad_price = 2131165238;
        public static final int ad_stars = 2131165239;
        public static final int ad_store = 2131165240;
        public static final int ad_title_noIcon = 2131165241;
        public static final int adapterlinear = 2131165242;
        public static final int addcutsvideoview = 2131165243;
        public static final int btSave = 2131165256;
        public static final int btmlayout = 2131165257;
        public static final int btn = 2131165258;
        public static final int btnAdClose = 2131165259;
        public static final int btnCamera = 2131165260;
        public static final int btnCancel = 2131165261;
        public static final int btnDone = 2131165262;
        public static final int btnFinish = 2131165263;
        public static final int btnImport = 2131165264;
        public static final int btnMycreations = 2131165265;
        public static final int btnView = 2131165266;
        public static final int btn_ok = 2131165267;
        public static final int btnplay = 2131165268;
        public static final int delete_img = 2131165276;
        public static final int emptyView = 2131165278;
        public static final int frmLayout = 2131165284;
        public static final int galleryListview = 2131165285;
        public static final int gridview12 = 2131165287;
        public static final int icon = 2131165288;
        public static final int imageView1 = 2131165291;
        public static final int imageViewFromMediaChooserBucketRowView = 2131165292;
        public static final int imageViewFromMediaChooserGridItemRowView = 2131165293;
        public static final int layout_top = 2131165297;
        public static final int left_pointer = 2131165299;
        public static final int mainadView = 2131165303;
        public static final int marginManageLayout = 2131165304;
        public static final int mid_pointer = 2131165305;
        public static final int musicName = 2131165306;
        public static final int musicPos = 2131165307;
        public static final int musicSeekLayout = 2131165308;
        public static final int myStudioText = 2131165309;
        public static final int nameTextViewFromMediaChooserBucketRowView = 2131165310;
        public static final int nbtnCancel = 2131165311;
        public static final int normal = 2131165313;
        public static final int play_img = 2131165320;
        public static final int progressBar = 2131165321;
        public static final int progressLayout = 2131165322;
        public static final int progresstitle = 2131165323;
        public static final int rLayout = 2131165324;
        public static final int radioGroup = 2131165325;
        public static final int radio_custom = 2131165326;
        public static final int radio_group = 2131165327;
        public static final int radio_groupl = 2131165328;
        public static final int radio_groupl2 = 2131165329;
        public static final int radio_noAudio = 2131165330;
        public static final int radio_original = 2131165331;
        public static final int right_pointer = 2131165334;
        public static final int rotation_done = 2131165336;
        public static final int seekBack = 2131165337;
        public static final int seekLayout = 2131165338;
        public static final int seekfront = 2131165339;
        public static final int share_img = 2131165340;
        public static final int simpleListview = 2131165341;
        public static final int spdF1 = 2131165342;
        public static final int spdF2 = 2131165343;
        public static final int spdF3 = 2131165344;
        public static final int spdF4 = 2131165345;
        public static final int spdF5 = 2131165346;
        public static final int spdF6 = 2131165347;
        public static final int spdF7 = 2131165348;
        public static final int spdF8 = 2131165349;
        public static final int spdS1 = 2131165350;
        public static final int spdS2 = 2131165351;
        public static final int spdS3 = 2131165352;
        public static final int spdS4 = 2131165353;
        public static final int spdS5 = 2131165354;
        public static final int spdS6 = 2131165355;
        public static final int spdS7 = 2131165356;
        public static final int spdS8 = 2131165357;
        public static final int textMoreApps = 2131165375;
        public static final int textRate = 2131165376;
        public static final int textShare = 2131165377;
        public static final int textSupport = 2131165378;
        public static final int textVideoList = 2131165379;
        public static final int textView1 = 2131165380;
        public static final int textlin = 2131165381;
        public static final int trimProgressShow = 2131165385;
        public static final int txt = 2131165386;
        public static final int txtName = 2131165387;
        public static final int txtSize = 2131165388;
        public static final int txt_title = 2131165389;
        public static final int txt_title2 = 2131165390;
        public static final int vidIcon = 2131165391;
        public static final int videoName = 2131165392;
        public static final int videoSize = 2131165393;
        public static final int videoname = 2131165394;
        public static final int videoplaybtn = 2131165395;
        public static final int videosize = 2131165396;
        public static final int videostype = 2131165397;
        public static final int view = 2131165398;

        private id() {}
    }

    public static final class layout {
        public static final int activity_my_creations = 2131296256;
        public static final int activity_progress_show = 2131296257;
        public static final int activity_select_audio = 2131296258;
        public static final int activity_trimmer_new = 2131296259;
        public static final int activity_video_gallery = 2131296260;
        public static final int ad_unified = 2131296261;
        public static final int adapter_gridview_my_creations = 2131296262;
        public static final int adaptor_audio_list = 2131296263;
        public static final int adiconanim = 2131296264;
        public static final int audio_dialog = 2131296266;
        public static final int audio_select_dialog = 2131296267;
        public static final int audio_select_dialog2 = 2131296268;
        public static final int fast_speed_dialog = 2131296272;
        public static final int main_screen_new = 2131296273;
        public static final int my_progressdialog = 2131296274;
        public static final int rotation_dialog = 2131296282;
        public static final int slow_speed_dialog = 2131296283;
        public static final int video_gallery_bucket_item_adapter = 2131296284;
        public static final int video_gallery_item_adapter = 2131296285;

        private layout() {}
    }

    public static final class mipmap {
        public static final int ic_launcher = 2131361792;
        public static final int ic_launcher_round = 2131361793;

        private mipmap() {}
    }

    public static final class string {
        public static final int adMobId = 2131427328;
        public static final int ad_attribution = 2131427329;
        public static final int admob_native = 2131427330;
        public static final int app_name = 2131427332;
        public static final int icon_desc = 2131427355;
        public static final int interstitialId = 2131427356;

        private string() {}
    }

    public static final class style {
        public static final int AppBaseTheme = 2131492864;
        public static final int AppTheme = 2131492865;
        public static final int AppTheme_AdAttribution = 2131492866;
        public static final int PauseDialog = 2131492867;
        public static final int PauseDialogAnimation = 2131492868;

        private style() {}
    }
}
