package com.lorsalin.framelibs;

public final class R {
    public static final class attr {
        public static int background=0x7f010000;
        public static int inputType=0x7f010001;
        public static int hint=0x7f010002;
        public static int border_thickness=0x7f010005;
        public static int maxLength=0x7f010004;
        public static int text=0x7f010003;
        public static int border_inside_color=0x7f010006;
        public static int border_outside_color=0x7f010007;
        public static int vpiCirclePageIndicatorStyle = 0x7f010010;
        public static int vpiIconPageIndicatorStyle = 0x7f010011;
        public static int vpiLinePageIndicatorStyle = 0x7f010012;
        public static int vpiTitlePageIndicatorStyle = 0x7f010013;
        public static int vpiTabPageIndicatorStyle = 0x7f010014;
        public static int vpiUnderlinePageIndicatorStyle = 0x7f010015;
        public static int selectedColor = 0x7f010016;
        public static int fades = 0x7f010017;
        public static int fadeDelay = 0x7f010018;
        public static int fadeLength = 0x7f010019;
        public static int max=0x7f01000d;
        public static int roundProgressColor=0x7f010009;
        public static int roundColor=0x7f010008;
        public static int roundWidth=0x7f01000a;
        public static int textColor=0x7f01000b;
        public static int textSize=0x7f01000c;
        public static int textIsDisplayable=0x7f01000e;
        public static int style=0x7f01000f;
    }
    public static final class id {
    	 public static int webView = 2131427650;
    	 public static int webViewPB = 2131427651;
    	 public static int customnGridView = 2131427402;
    	 //分组名
    	 public static int categoryName = 2131427438;
    	 public static int customHorizontalScrollView = 2131427401;
        public static int STROKE=2131427328;
        public static int FILL=2131427329;
        public static int LinearLayout = 2131427530;
        public static int titleBackGroup = 2131427428;
        public static int message = 2131427429;
        
        public static int downDialogTitle = 2131427392;
        public static int downDialogTV1 = 2131427394;
        public static int downDialogTV2 = 2131427395;
        public static int downDialogPB = 2131427396;
        
        public static int cet_tv_title = 2131427397;
        public static int cet_et_content = 2131427398;
        public static int cet_iv_del = 2131427399;
        public static int messagePB = 2131427531;
         //下拉刷新
         public static int framelayout = 2131427462;
         public static int framelayout_arrow = 2131427409;
         public static int tv = 2131427532;
         public static int progressBar1 = 2131427407;
         public static int textView2 = 2131427405;
         public static int textView1 = 2131427406;
         public static int head_contentLayout = 2131427408;
         public static int head_arrowImageView = 2131427410;
         public static int head_progressBar = 2131427411;
         public static int head_tipsTextView = 2131427412;
         public static int head_lastUpdatedTextView = 2131427413;
         public static int pulldown_footer_layout = 2131427417;
         public static int pulldown_footer_text = 2131427416;
         public static int pulldown_footer_loading = 2131427418;
         public static int pulldown_footer_TV = 2131427419;
         public static int pullDownFooterLayout = 2131427415;
         public static int pullDownFooterLayout_Holder = 2131427414;
         public static int title_tv_text = 2131427403;
         public static int title_bar_iv_left = 2131427404;
         public static int spinner_dialog_listview = 2131427423;
         public static int childLinearLayout = 2131427459;
         public static int group_title = 2131427465;
         public static int finish = 2131427472;
         public static int TitleBackLayout = 2131427425;
         public static int title_back_tv_text = 2131427426;
         public static int title_back_BTN_left = 2131427427;
         //图片加载
         public static int iv_loading = 2131427390;
         public static int pb_loading = 2131427391;
         public static int published = 2131427437;
         public static int title = 2131427436;
         public static int custom_iv_bitmap = 2131427431;
         public static int custom_tv_rotation = 2131427432;
         public static int custom_tv_crop = 2131427433;
         public static int galleryItemPB = 2131427441;
         public static int image_preview_tv_num = 2131427474;
         public static int bt_delete = 2131427341;
         public static int preview_ivbtn_exit = 2131427475;
         public static int previewViewPager = 2131427473;
         public static int imagePreviewDelete = 2131427476;
         public static int rename_dialog_iv = 2131427571;
         public static int rename_dialog_et = 2131427570;
         
         //搜索dialog
         public static int searchDialogCustomSearch=2131427600;
         public static int searchDialogCustomPullDownView=2131427601;
         public static int rightBTN=2131427581;
         public static int titleBar = 2131427638;
         
         //子类
         public static int child_grid = 2131427615;
         public static int child_image = 2131427460;
         public static int child_checkbox = 2131427461;
         //父类
         public static int group_image = 2131427463;
         public static int group_count = 2131427464;
         public static int group=2131427639;
         
         public static int FrameLayout1 = 2131427331;
         public static int surfaceView = 2131427332;
         public static int camera_layout_bitmap_visibility = 2131427333;
         public static int camera_iv_bitmap = 2131427334;
         public static int buttonLayout = 2131427335;
         public static int camera_layout_btn_visibility = 2131427336;
         public static int camera_btn_give_up = 2131427337;
         public static int camera_btn_save_continue = 2131427338;
         public static int camera_btn_save = 2131427339;
         public static int camera_btn_take_picture = 2131427340;
         public static int OtherContent = 2131427546;
         public static int functionGroup = 2131427400;
         public static int gallery_item_iv = 2131427439;
         public static int imageView1 = 2131427393;
         public static int main_grid = 2131427485;
         public static int searchCommit = 2131427422;
         public static int searchDelIV = 2131427421;
         public static int searchET = 2131427420;
         public static int searchImage = 2131427434;
         public static int spinner_dialog_listview_item_tv = 2131427424;
    }
    public static final class layout {
        public static int entrance_list_item=2130903071;
        public static int grid_child_item=2130903080;
        public static int grid_group_item=2130903081;
        
        public static int camera = 2130903041;
        public static int camera_dialog = 2130903042;
        public static int custom_edittext = 2130903056;
        public static int custom_main_tiltle_bar = 2130903058;
        public static int custom_titlebarback = 2130903065;
        public static int custom_notify_content = 2130903059;
        public static int custom_spinner_popup = 2130903063;
        public static int custom_spinner_popup_listview_item = 2130903064;
        public static int custom_pull_down_head = 2130903060;
        public static int custom_pulldown_footer = 2130903061;
        public static int custom_toast = 2130903066;
        public static int custom_down_dialog = 2130903055;
        public static int custom_horizontal_gridview = 2130903057;
        public static int custom_search = 2130903062;
        public static int serachdialog = 2130903120;
        public static int showchildimage = 2130903126;
        public static int custom_control_imageview = 2130903054;
        public static int renamedialog= 2130903108;
        public static int otheractivity = 2130903101;
        public static int imagepreview = 2130903084;
        public static int title_bar_activity= 2130903134;
        public static int right_btn = 2130903113;
        public static int customimage = 2130903068;
        public static int customsearchdialog = 2130903069;
        public static int galleryitem = 2130903075;
        public static int importimage = 2130903086;
        public static int message_dialog_layout = 2130903097;
        public static int webview = 2130903137;
    }
    public static final class string {
        
        public static int PleaseWait = 2131296257;
        public static int networkDisabled = 2131296258;
        public static int IOerr = 2131296259;
        public static int ConnectionTimeOut = 2131296260;
        
        
        public static int dataDataFailure = 2131296262;
        
        public static int ToastMessage = 2131296264;
        
        public static int downLoadInstall = 2131296265;
        
        public static int rotation = 2131296268;
        public static int crop = 2131296267;
        
        public static int back = 2131296271;
        
        public static int reminder = 2131296277;
        public static int delete_message = 2131296278;
        public static int delete_message_phtot = 2131296279;
        public static int Cancel_No_Spacing = 2131296282;
        public static int delete_success = 2131296281;
        public static int import_loading = 2131296284;
        public static int no_scan_image = 2131296283;
        public static int cancel = 2131296273;
        public static int no_find_sd=2131296276;
        public static int hint=2131296285;
        public static int ExitApp=2131296288;
        public static int nextReminder=2131296287;
        public static int nowRefresh=2131296286;
        public static int replyNum=2131296289;
        public static int lookNum=2131296290;
        public static int app_name=2131296256;
        public static int networkDataFailure=2131296261;
        public static int NoData=2131296263;
        public static int save_continue=2131296266;
        public static int delete=2131296269;
        public static int rename=2131296270;
        public static int OK=2131296272;
        public static int rename_pre=2131296274;
        public static int warm_prompt=2131296275;
        public static int delete_phtot=2131296280;
    }
    public static final class dimen {
        public static int titlePaddingLeft=2131165184;
        public static int titleTextSize=2131165185;
    }
    public static final class drawable {
        //加载图片默认icon
        public static int loadingdefault = 2130837559;
        public static int camera = 2130837522;
        public static int spinner = 2130837768;
        public static int spinner_popup_item_bg= 2130837769;
        public static int pull_down_arrow= 2130837645;
        public static int progressbar_icon= 2130837642;
        public static int pictures_select_icon= 2130837637;
        public static int progress_bar_states= 2130837641;
        public static int seletor_btn_gray= 2130837664;
        public static int seletorfuntionbg= 2130837665;
        public static int titlebar_bg= 2130837781;
        public static int login= 2130837560;
        public static int magnifer= 2130837603;
        public static int image_back= 2130837555;
        public static int friends_sends_pictures_select_icon_unselected= 2130837548;
        public static int friends_sends_pictures_select_icon_selected= 2130837547;
        public static int friends_sends_pictures_no= 2130837546;
        public static int selector_bg_blue= 2130837654;
        public static int progressbarrotate= 2130837643;
        public static int customtoastbg= 2130837533;
        public static int newsitem_bg2= 2130837621;
        public static int newsitem_bg1= 2130837620;
        public static int exit= 2130837542;
        public static int del= 2130837534;
        public static int repeat_titlebar_bg= 2130837650;
        public static int btn_back_to_camera_pressed= 2130837521;
        public static int btn_back_to_camera= 2130837520;
        public static int bg_camera_pattern= 2130837512;
        public static int icon_guide_right= 2130837552;
        public static int selector_btn_camera= 2130837655;
        public static int icon_message= 2130837554;
        public static int albums_icon_bg= 2130837506;
        public static int albums_bg= 2130837505;
        public static int shape_bg_white= 2130837666;
        public static int camera_background= 2130837523;
        public static int importphone= 2130837557;
        public static int icon_login= 2130837553;
        public static int ic_launcher = 2130837550;
        public static int downdialogbg= 2130837539;
    }
    public static final class anim {
        public static int dialogenter = 2130968576;
        public static int dialogexit = 2130968577;
        public static int pophidden_anim = 2130968578;
        public static int popshow_anim = 2130968579;
        public static int pull_in_left = 2130968580;
        public static int pull_in_right = 2130968581;
        public static int pull_out_left = 2130968582;
        public static int pull_out_right = 2130968583;
        public static int settingswindow_in_anim = 2130968584;
        public static int settingswindow_out_anim = 2130968585;
        
    }
    public static final class bool {
        public static int default_underline_indicator_fades=2131492864;
    }
    public static final class color {
        public static int ActivityBG=2131099648;
        public static int bg_black=2131099649;
        public static int bg_White=2131099650;
        public static int bg_white=2131099651;
        public static int gc_bg=2131099652;
        public static int bg_transparency=2131099653;
        public static int black=2131099654;
        public static int white=2131099655;
        public static int statusbar_bg=2131099656;
        public static int webviewstatusbar_bg=2131099657;
        public static int light_white=2131099658;
        public static int light_black=2131099659;
        public static int red=2131099660;
        public static int spinner_popup_list_view_item_High_Light=2131099661;
        public static int light_bg_black=2131099662;
        public static int spinner_popup_list_view_bg=2131099663;
        public static int gray=2131099664;
        public static int default_underline_indicator_selected_color=2131099665;
    }
    public static final class integer {
        public static int animTime = 2131230721;
        public static int ip = 2131230720;
        public static int default_underline_indicator_fade_delay = 2131230722;
        public static int default_underline_indicator_fade_length = 2131230723;
    }
    public static final class style {
        public static int customNoTitleDialog = 2131361807;
        public static int progressBarLarge = 2131361798;
        public static int progressBarSmall = 2131361797;
        public static int BindUserTextViewStyle = 2131361795;
        public static int BindUserClearEditTextViewStyle = 2131361796;
        public static int customDownDialog = 2131361794;
        public static int customSearchDialog = 2131361792;
        public static int mypopwindow_anim_style = 2131361799;
        public static int padding_top_bottom = 2131361800;
        public static int main_menu_animstyle = 2131361801;
        public static int customImageTextView = 2131361802;
        public static int title_bar_back_right_tv_style = 2131361803;
        public static int configHoloStyle=2131361804;
        public static int HoloLightDialog=2131361805;
        public static int HoloLightNoTitleDialog=2131361806;
        public static int customDialog=2131361793;
        
    }
    public static final class styleable {
        public final static int[] customEditTextStyle = {
                R.attr.background,
                R.attr.inputType,
                R.attr.hint,
                R.attr.text,
                R.attr.maxLength
            };
            public static int customEditTextStyle_background = 0;
            public static int customEditTextStyle_inputType = 1;
            public static int customEditTextStyle_hint = 2;
            public static int customEditTextStyle_text = 3;
            public static int customEditTextStyle_maxLength = 4;
        
        public static final int[] ViewPagerIndicator = { R.attr.vpiCirclePageIndicatorStyle, R.attr.vpiIconPageIndicatorStyle, 
            R.attr.vpiLinePageIndicatorStyle, R.attr.vpiTitlePageIndicatorStyle, R.attr.vpiTabPageIndicatorStyle,
            R.attr.vpiUnderlinePageIndicatorStyle };
        public static int ViewPagerIndicator_vpiCirclePageIndicatorStyle = 0x00000000;
        public static int ViewPagerIndicator_vpiIconPageIndicatorStyle = 0x00000001;
        public static int ViewPagerIndicator_vpiLinePageIndicatorStyle = 0x00000002;
        public static int ViewPagerIndicator_vpiTitlePageIndicatorStyle = 0x00000003;
        public static int ViewPagerIndicator_vpiTabPageIndicatorStyle = 0x00000004;
        public static int ViewPagerIndicator_vpiUnderlinePageIndicatorStyle = 0x00000005;
        
        public final static int[] roundedimageview = {
            R.attr.border_thickness,
            R.attr.border_inside_color,
            R.attr.border_outside_color
        };
        public static int roundedimageview_border_thickness = 0;
        public static int roundedimageview_border_inside_color = 1;
        public static int roundedimageview_border_outside_color = 2;
        /**
         * Attributes that can be used with a RoundProgressBar.
         */
        public static final int[] RoundProgressBar = {
            R.attr.roundColor,
            R.attr.roundProgressColor,
            R.attr.roundWidth,
            R.attr.textColor,
            R.attr.textSize,
            R.attr.max,
            R.attr.textIsDisplayable,
            R.attr.style
        };
        public static int RoundProgressBar_roundColor = 0;
        public static int RoundProgressBar_roundProgressColor = 1;
        public static int RoundProgressBar_roundWidth = 2;
        public static int RoundProgressBar_textColor = 3;
        public static int RoundProgressBar_textSize = 4;
        public static int RoundProgressBar_max = 5;
        public static int RoundProgressBar_textIsDisplayable = 6;
        public static int RoundProgressBar_style = 7;
        
        public static final int[] UnderlinePageIndicator = { android.R.attr.background, R.attr.selectedColor, R.attr.fades,
            R.attr.fadeDelay, R.attr.fadeLength };
        public static int UnderlinePageIndicator_android_background = 0x00000000;
        public static int UnderlinePageIndicator_selectedColor = 1;
        public static int UnderlinePageIndicator_fades = 2;
        public static int UnderlinePageIndicator_fadeDelay = 3;
        public static int UnderlinePageIndicator_fadeLength = 4;
        
    }
}
