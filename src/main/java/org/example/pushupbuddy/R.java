package org.example.pushupbuddy;

public final class R {

    public static final class xml {
        public static final int preferences=0x7f040000;
    }

    public static final class menu {
        public static final int main=0x7f050000;
        public static final int set=0x7f050001;
        public static final int workout=0x7f050002;
        public static final int workout_list_row=0x7f050003;
    }

    public static final class layout {
        public static final int csv=0x7f030000;
        public static final int license=0x7f030001;
        public static final int main=0x7f030002;
        public static final int set=0x7f030003;
        public static final int workout=0x7f030004;
        public static final int workout_list=0x7f030005;
        public static final int workout_list_row=0x7f030006;
    }

    public static final class id {
        public static final int button=0x7f060001;
        public static final int count_workouts=0x7f06000f;
        public static final int created_at=0x7f06000b;
        public static final int decrement=0x7f060012;
        public static final int delete=0x7f060013;
        public static final int delete_all_workouts=0x7f060010;
        public static final int export_csv=0x7f06000e;
        public static final int import_csv=0x7f06000d;
        public static final int increment=0x7f060011;
        public static final int input=0x7f060000;
        public static final int license=0x7f060002;
        public static final int preferences=0x7f06000c;
        public static final int pushup_count=0x7f060004;
        public static final int pushups_label=0x7f06000a;
        public static final int seconds_per_pushup=0x7f060006;
        public static final int set_count=0x7f060003;
        public static final int set_number=0x7f060008;
        public static final int start_time=0x7f060009;
        public static final int time_elapsed=0x7f060005;
        public static final int view=0x7f060014;
        public static final int workout_list_button=0x7f060007;
    }

    public static final class drawable {
        public static final int ic_launcher=0x7f020000;
        public static final int ic_menu_archive=0x7f020001;
    }

    public static final class attr {
    }
}
