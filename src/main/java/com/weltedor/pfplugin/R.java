package com.weltedor.pfplugin;

public final class R {
   private R() { }

    public static final class layout {
        private layout() { }
        public static final int webview_layout = 2131427470;
    }
    public static final class id {
        private id() { }
        public static final int webView = 2131231135;
    }
    public static final class drawable {
        private drawable() { }
        public static final int rounded_edges = 2131165448;
    }
}
