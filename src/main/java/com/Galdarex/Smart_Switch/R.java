package com.Galdarex.Smart_Switch;

public final class R {
    public static final class anim {
        public static final int button_hide=0x7f040000;
        public static final int button_show=0x7f040001;
        public static final int item_select=0x7f040002;
        public static final int move_item=0x7f040003;
        public static final int select_list_hide=0x7f040004;
        public static final int select_lists_show=0x7f040005;
    }
    public static final class array {
        public static final int language=0x7f060000;
        public static final int language_value=0x7f060001;
    }
    public static final class attr {
    }
    public static final class color {
        public static final int transparent=0x7f070000;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f080000;
        public static final int activity_vertical_margin=0x7f080001;
    }
    public static final class drawable {
        public static final int bulb_aoff_64=0x7f020000;
        public static final int bulb_aon_64=0x7f020001;
        public static final int device_item_background=0x7f020002;
        public static final int device_list_background=0x7f020003;
        public static final int empty_gridview_background=0x7f020004;
        public static final int ic_auto_off=0x7f020005;
        public static final int ic_auto_on=0x7f020006;
        public static final int ic_bg_big=0x7f020007;
        public static final int ic_off=0x7f020008;
        public static final int ic_off33=0x7f020009;
        public static final int ic_on=0x7f02000a;
        public static final int ic_on34=0x7f02000b;
        public static final int ic_on_off=0x7f02000c;
        public static final int ic_seek_bg=0x7f02000d;
        public static final int ic_seek_down01=0x7f02000e;
        public static final int ic_seek_off=0x7f02000f;
        public static final int ic_seek_on=0x7f020010;
        public static final int ic_seek_up01=0x7f020011;
        public static final int ic_setting=0x7f020012;
        public static final int ic_switch=0x7f020013;
        public static final int seek_bar=0x7f020014;
        public static final int select_item=0x7f020015;
        public static final int thumb=0x7f020016;
    }
    public static final class id {
        public static final int SecondaryProgress=0x01010000;
        public static final int action_settings=0x7f0c001a;
        public static final int alter_device_title=0x7f0c0003;
        public static final int btn_setting=0x7f0c000c;
        public static final int btn_startSearch=0x7f0c0009;
        public static final int btn_switch1=0x7f0c000d;
        public static final int btn_switch2=0x7f0c000f;
        public static final int btn_switch3=0x7f0c0011;
        public static final int btn_switch4=0x7f0c0013;
        public static final int btn_switch5=0x7f0c0015;
        public static final int connect_waiting=0x7f0c0018;
        public static final int device_icon=0x7f0c0017;
        public static final int device_list=0x7f0c0007;
        public static final int device_text=0x7f0c0019;
        public static final int empty_content=0x7f0c0008;
        public static final int frame_layout=0x7f0c0006;
        public static final int img_company=0x7f0c0000;
        public static final int img_company1=0x7f0c0004;
        public static final int select_items=0x7f0c000b;
        public static final int select_list=0x7f0c000a;
        public static final int title=0x7f0c0005;
        public static final int txt_content=0x7f0c0002;
        public static final int txt_switch1=0x7f0c000e;
        public static final int txt_switch2=0x7f0c0010;
        public static final int txt_switch3=0x7f0c0012;
        public static final int txt_switch4=0x7f0c0014;
        public static final int txt_switch5=0x7f0c0016;
        public static final int txt_title=0x7f0c0001;
    }
    public static final class layout {
        public static final int about=0x7f030000;
        public static final int activity_alter_device=0x7f030001;
        public static final int activity_main=0x7f030002;
        public static final int activity_select=0x7f030003;
        public static final int device_item=0x7f030004;
    }
    public static final class menu {
        public static final int main=0x7f0b0000;
    }
    public static final class string {
        public static final int about=0x7f090039;
        public static final int about_1=0x7f09003e;
        public static final int about_2=0x7f09003f;
        public static final int about_3=0x7f090040;
        public static final int about_4=0x7f090041;
        public static final int about_5=0x7f090042;
        public static final int about_6=0x7f090043;
        public static final int about_title=0x7f09003d;
        public static final int action_settings=0x7f090001;
        public static final int active=0x7f090031;
        public static final int alter_name_content=0x7f09002b;
        public static final int alter_name_title=0x7f09002a;
        public static final int app_name=0x7f090000;
        public static final int connect_timeout=0x7f090008;
        public static final int connecting=0x7f090032;
        public static final int connectsuccess=0x7f090034;
        public static final int current_brightness=0x7f090038;
        public static final int current_version=0x7f09003c;
        public static final int delete_device_content=0x7f09002d;
        public static final int delete_device_title=0x7f09002c;
        public static final int empty_device=0x7f09000a;
        public static final int empty_gridview=0x7f090009;
        public static final int empty_name=0x7f090023;
        public static final int find_notbond_device_content=0x7f090027;
        public static final int find_notbond_device_title=0x7f090026;
        public static final int index_exit_content=0x7f090037;
        public static final int index_exit_title=0x7f090036;
        public static final int negative=0x7f090003;
        public static final int never_show=0x7f090028;
        public static final int oncraete=0x7f09002e;
        public static final int positive=0x7f090004;
        public static final int positive1=0x7f090029;
        public static final int power_warm=0x7f090045;
        public static final int power_white=0x7f090044;
        public static final int presentation=0x7f09003a;
        public static final int search=0x7f09002f;
        public static final int setting_category1=0x7f090011;
        public static final int setting_category2=0x7f090018;
        public static final int setting_category3=0x7f09001a;
        public static final int setting_content=0x7f090025;
        public static final int setting_item11=0x7f090012;
        public static final int setting_item12=0x7f090014;
        public static final int setting_item13=0x7f090016;
        public static final int setting_item21=0x7f090019;
        public static final int setting_item31=0x7f09001b;
        public static final int setting_item31_1=0x7f09001d;
        public static final int setting_item32=0x7f09001f;
        public static final int setting_name_content=0x7f090006;
        public static final int setting_name_title=0x7f090005;
        public static final int setting_sum11=0x7f090013;
        public static final int setting_sum12=0x7f090015;
        public static final int setting_sum13=0x7f090017;
        public static final int setting_sum31=0x7f09001c;
        public static final int setting_sum31_1=0x7f09001e;
        public static final int setting_sum32=0x7f090020;
        public static final int setting_switch1=0x7f09000c;
        public static final int setting_switch2=0x7f09000d;
        public static final int setting_switch3=0x7f09000e;
        public static final int setting_switch4=0x7f09000f;
        public static final int setting_switch5=0x7f090010;
        public static final int setting_title=0x7f09000b;
        public static final int stop_search=0x7f090030;
        public static final int task_error=0x7f090007;
        public static final int tasksuccess=0x7f090033;
        public static final int title=0x7f090002;
        public static final int tolong_name=0x7f090024;
        public static final int version=0x7f09003b;
        public static final int waiting=0x7f090035;
        public static final int warning=0x7f090021;
        public static final int warning_message1=0x7f090022;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f0a0000;
        public static final int AppTheme=0x7f0a0001;
        public static final int FullscreenTheme=0x7f0a0002;
        public static final int Transparent=0x7f0a0003;
    }
    public static final class xml {
        public static final int preference=0x7f050000;
    }
}
