package extensions.webview;

public final class R {
    private R() {
    }

    public static final class style {
        public static final int FloatingActivityTheme = 2131493030;

        private style() {
        }
    }

    public static final class layout {
        public static final int activity_web_view_floating = 2131361820;
        public static final int activity_web_view_fullscreen = 2131361821;

        private layout() {
        }
    }

    public static final class id {
        public static final int webViewPlaceholder = 2131165394;

        private id() {
        }
    }

    public static final class drawable {
        public static final int close = 2131099742;

        private drawable() {
        }
    }
}
