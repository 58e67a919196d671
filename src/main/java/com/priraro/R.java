package com.priraro;

/** Automatically generated file. DO NOT MODIFY */
public final class R {

    public static final class attr {
        public static int childSize = 0x7f010002;
        public static int fromDegrees = 0x7f010000;
        public static int leftHolderWidth = 0x7f010003;
        public static int toDegrees = 0x7f010001;
    }
    public static final class color {
        public static int appColor=0x7f060003;
        public static int notificationDetailedTextGrey=0x7f060002;
        public static int priraRo=0x7f060000;
        public static int notificationBackgroundBlack=0x7f060001;
    }
    public static final class drawable {
        public static int bottom=0x7f020000;
        public static int btn_continue=0x7f020001;
        public static int close=0x7f020002;
        public static int composer_button=0x7f020003;
        public static int composer_button_normal=0x7f020004;
        public static int composer_button_pressed=0x7f020005;
        public static int composer_icn_plus=0x7f020006;
        public static int composer_icn_plus_normal=0x7f020007;
        public static int composer_icn_plus_pressed=0x7f020008;
        public static int flash_button=0x7f020009;
        public static int help_screen0=0x7f02000a;
        public static int help_screen1=0x7f02000b;
        public static int help_screen2=0x7f02000c;
        public static int ic_flash=0x7f02000d;
        public static int ic_info=0x7f02000e;
        public static int ic_launcher=0x7f02000f;
        public static int ic_logout=0x7f020010;
        public static int ic_nocontent=0x7f020011;
        public static int ic_nocontentfound=0x7f020012;
        public static int ic_okcontent=0x7f020013;
        public static int ic_progress_frame0=0x7f020014;
        public static int ic_progress_frame1=0x7f020015;
        public static int ic_progress_frame2=0x7f020016;
        public static int ic_progress_frame3=0x7f020017;
        public static int ic_refresh=0x7f020018;
        public static int ic_settings=0x7f020019;
        public static int ic_wifi=0x7f02001a;
        public static int info1_bottom=0x7f02001b;
        public static int info1_image=0x7f02001c;
        public static int info2_bottom=0x7f02001d;
        public static int info2_image=0x7f02001e;
        public static int info3_bottom=0x7f02001f;
        public static int info3_image=0x7f020020;
        public static int info4_bottom=0x7f020021;
        public static int info4_image=0x7f020022;
        public static int info5_bottom=0x7f020023;
        public static int info5_image=0x7f020024;
        public static int info6_bottom=0x7f020025;
        public static int info6_image=0x7f020026;
        public static int info7_bottom=0x7f020027;
        public static int info7_image=0x7f020028;
        public static int infobutton=0x7f020029;
        public static int progress_bar=0x7f02002a;
        public static int rounded_button=0x7f02002b;
        public static int rounded_button_default=0x7f02002c;
        public static int rounded_button_pressed=0x7f02002d;
        public static int rounded_edit_text=0x7f02002e;
        public static int splash1_image=0x7f02002f;
        public static int splash1_number=0x7f020030;
        public static int splash2_image=0x7f020031;
        public static int splash2_number=0x7f020032;
        public static int splash3_image=0x7f020033;
        public static int splash3_number=0x7f020034;
        public static int top=0x7f020035;
        public static int top1=0x7f020036;
        public static int top2=0x7f020037;
        public static int top3=0x7f020038;
        public static int top4=0x7f020039;
        public static int update_progress_anim_list=0x7f02003a;
        public static int priraro_logo=0x7f02003b;
        public static int priraro_logo_bordered=0x7f02003c;
    }
    public static final class anim {
        public static int cycle_2=0x7f040000;
        public static int fade_cycle=0x7f040001;
        public static int shake=0x7f040002;
        public static int slide_in_top=0x7f040003;
        public static int slide_out_top=0x7f040004;
    }
    public static final class id {
        public static int arc_menu_3_items=0x7f0a000f;
        public static int camera_overlay_layout=0x7f0a000c;
        public static int close_info=0x7f0a0003;
        public static int control_hint=0x7f0a000b;
        public static int control_layout=0x7f0a000a;
        public static int imageBottom=0x7f0a0002;
        public static int imageTop=0x7f0a0001;
        public static int imageView1=0x7f0a0011;
        public static int infoTextLayout=0x7f0a0016;
        public static int info_view_pager=0x7f0a0000;
        public static int item_layout=0x7f0a0009;
        public static int loading_indicator=0x7f0a0010;
        public static int notificationView=0x7f0a000d;
        public static int splashBelow=0x7f0a0007;
        public static int splashImg=0x7f0a0014;
        public static int splashNumber=0x7f0a0008;
        public static int splashTop=0x7f0a0006;
        public static int startinfo_viewpager=0x7f0a0005;
        public static int tvEmail=0x7f0a0012;
        public static int tvWebsite=0x7f0a0013;
        public static int updateInfoDetailed=0x7f0a0018;
        public static int updateInfoIcon=0x7f0a0015;
        public static int updateInfoMain=0x7f0a0017;
        public static int updateInfoProgressBar=0x7f0a000e;
        public static int version_code=0x7f0a0004;
    }
    public static final class layout {
        public static int activity_info=0x7f030000;
        public static int activity_login=0x7f030001;
        public static int arc_menu=0x7f030002;
        public static int arctivity=0x7f030003;
        public static int camera_overlay=0x7f030004;
        public static int info_screen=0x7f030005;
        public static int info_screen_contact=0x7f030006;
        public static int ray_menu=0x7f030007;
        public static int startinfo_screen=0x7f030008;
        public static int status_notification=0x7f030009;
    }
    public static final class raw {
        public static int transparent=0x7f050000;
    }
    public static final class dimen {
        public static int activity_horizontal_margin=0x7f090000;
        public static int activity_vertical_margin=0x7f090001;
    }
    public static final class string {
        public static int app_name=0x7f070000;
        public static int channel_id=0x7f07001a;
        public static int done=0x7f070003;
        public static int download_in_progress=0x7f070005;
        public static int error_auth_token=0x7f070009;
        public static int error_download_failed=0x7f07000b;
        public static int error_no_network=0x7f070007;
        public static int error_old_content=0x7f07000c;
        public static int error_unauthorized=0x7f070008;
        public static int error_unzip_failed=0x7f07000a;
        public static int infoButton=0x7f070001;
        public static int lib_version=0x7f070002;
        public static int no_content_found_detailed=0x7f070016;
        public static int no_content_found_main=0x7f070015;
        public static int no_internt_connection_detailed=0x7f070018;
        public static int no_internt_connection_main=0x7f070017;
        public static int sub_domain=0x7f070019;
        public static int unzip=0x7f070004;
        public static int up_to_date=0x7f07000d;
        public static int update_detailed_finshed=0x7f070012;
        public static int update_detailed_oldcontent=0x7f070014;
        public static int update_detailed_text=0x7f070010;
        public static int update_in_progress=0x7f070006;
        public static int update_main_finshed=0x7f070011;
        public static int update_main_oldcontent=0x7f070013;
        public static int update_main_text=0x7f07000f;
        public static int version=0x7f07000e;
    }
    public static final class styleable {
        public static final int[] ArcLayout = {
            0x7f010000, 0x7f010001, 0x7f010002
        };
        public static final int ArcLayout_fromDegrees = 0;
        public static final int ArcLayout_childSize = 2;
        public static final int ArcLayout_toDegrees = 1;
        public static final int[] ArcMenu = {
            0x7f010000, 0x7f010001, 0x7f010002
        };
        public static final int ArcMenu_childSize = 2;
        public static final int ArcMenu_fromDegrees = 0;
        public static final int ArcMenu_toDegrees = 1;
        public static final int[] RayLayout = {
            0x7f010003
        };
        public static final int RayLayout_leftHolderWidth = 0;
    };
    public static final class style {
        public static int AppBaseTheme=0x7f080000;
        public static int AppTheme=0x7f080001;
    }
}
