package com.lanrivex.vuabongdacs;

public final class R {
    private R() {
    }

    public static final class color {
        public static int colorAccent = 2131099705;
        public static int colorPrimary = 2131099708;
        public static int colorPrimaryDark = 2131099709;

        private color() {
        }
    }

    public static final class drawable {
        public static int ic_launcher_background = 2131231079;
        public static int icon = 2131231125;
        public static int loading = 2131231128;

        private drawable() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131623936;
        public static int ic_launcher_foreground = 2131623937;
        public static int ic_launcher_round = 2131623938;

        private mipmap() {
        }
    }

    public static final class style {
        public static int SplashScreen = 2131886500;

        private style() {
        }
    }

    public static final class id {
        public static int gameBg = 2131296631;
        public static int root_web_view = 2131296821;

        private id() {
        }
    }

    public static final class layout {
        public static int ui_game = 2131493088;

        private layout() {
        }
    }

    public static final class raw {
        public static int game = 2131755013;

        private raw() {
        }
    }

    public static final class string {
        public static int app_name = 2131820573;
        public static int com_google_firebase_crashlytics_mapping_file_id = 2131820584;
        public static int firebase_database_url = 2131820780;
        public static int gcm_defaultSenderId = 2131820790;
        public static int google_api_key = 2131820791;
        public static int google_app_id = 2131820792;
        public static int google_crash_reporting_api_key = 2131820793;
        public static int google_storage_bucket = 2131820794;
        public static int project_id = 2131820895;
        public static int tiktok_appId = 2131820898;

        private string() {
        }
    }
}
