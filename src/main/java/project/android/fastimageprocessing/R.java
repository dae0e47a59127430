package project.android.fastimageprocessing;

public final class R {
    public static final class drawable {
        public static final int ic_launcher = 2130837582;
        public static final int lookup = 2130837598;
        public static final int lookup_amatorka = 2130837602;
        public static final int lookup_miss_etikate = 2130837603;
        public static final int lookup_soft_elegance_1 = 2130837604;
        public static final int lookup_soft_elegance_2 = 2130837605;
    }

    public static final class string {
        public static final int app_name = 2131165187;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131230720;
        public static final int AppTheme = 2131230721;
    }
}
