package unity.pfplugins.com.notificationRes;

public final class R {
    private R() {}

    public static final class drawable {
        private drawable() {}
        public static final int heart = 2131165409;
        public static final int heart_w = 2131165410;
        public static final int key = 2131165422;
        public static final int key_w = 2131165423;
    }
}
