package com.brimerix.customgallery;

public final class R {
    public static final class drawable {
        public static final int icon=0x7f02045b;
        public static final int imagethumb=0x7f02045f;
        public static final int button_shape=0x7f020050;
        public static final int play_video=0x7f020483;
        public static final int selected_shape=0x7f0204a0;
        public static final int tick_icon=0x7f0204a9;
    }
    public static final class layout {
        public static final int actionbar=0x7f030016;
        public static final int sample_galleryitem=0x7f030079;
        public static final int emptyview=0x7f03006e;
        public static final int activity_choosefile=0x7f030020;
        public static final int wtd_activity_album_list=0x7f03008b;
        public static final int wtd_activity_custom_gallery=0x7f03008c;
        public static final int wtd_album_item=0x7f03008d;
        public static final int wtd_galleryitem=0x7f03008e;
    }
    public static final class menu {
        public static final int images_menu=0x7f0f0008;
    }
    public static final class string {
        public static final int app_name=0x7f080033;
        public static final int menu_send=0x7f080034;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f0700fd;
        public static final int AppTheme=0x7f0700fe;

    }
    public static final class id {
        public static final int PhoneImageGrid=0x7f0d0155;
        public static final int container=0x7f0d0080;
        public static final int customactionbarid=0x7f0d0154;
        public static final int emptyview=0x7f0d012f;
        public static final int gcImageViewService=0x7f0d0157;
        public static final int gcImageViewTick=0x7f0d0141;
        public static final int gcImageViewVideo=0x7f0d0142;
        public static final int gcGridViewServices=0x7f0d0153;
        public static final int gcRelativeLayoutServicesRoot=0x7f0d0156;
        public static final int gcTextCounter=0x7f0d0158;
        public static final int gcTextViewServiceTitle=0x7f0d0159;
        public static final int gcViewSelect=0x7f0d0152;
        public static final int menu_send=0x7f0d016a;
        public static final int thumbImage=0x7f0d0140;
    }
}
