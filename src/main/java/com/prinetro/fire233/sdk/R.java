package com.prinetro.fire233.sdk;

/** 资源文件索引类
 */
public final class R {
    public static final class drawable {
        public static final int btn_close = 0x7f020053;
        public static final int btn_left = 0x7f020054;
        public static final int btn_right = 0x7f020055;
        public static final int btn_toolbar_reload = 0x7f020056;
        public static final int eb_back_normal = 0x7f020057;
        public static final int logo = 0x7f020059;
        public static final int textbox = 0x7f020064;
    }
    public static final class id {
    	
		public static final int menu_item_refresh = 0x7f0b0076; 
    	public static final int menu_item_close_noti = 0x7f0b0077;
		public static final int menu_item_close_noti_title = 0x7f0b0078;
		public static final int ext_menu_items = 0x7f0b0079;
		public static final int menu_item_open_browser = 0x7f0b007a;
		public static final int menu_item_title_bar = 0x7f0b007b;
		public static final int menu_item_title_bar_text = 0x7f0b007c;
		public static final int back_button = 0x7f0b007d;
		public static final int url = 0x7f0b007e;
		public static final int right_button = 0x7f0b007f;
		public static final int forward_button = 0x7f0b0080;

    }

    public static final class layout {
    	public static final int popup_window_layout = 0x7f03002c;
		public static final int title_bar_nav = 0x7f030031;
		public static final int titlr_bar_main = 0x7f030032;
    }
}
