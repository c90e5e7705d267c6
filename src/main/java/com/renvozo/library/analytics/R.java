package com.renvozo.library.analytics;

public final class R {
    public static final class string {
        public static final int teemo_rsa_key = 2131493342;
        public static final int teemo_ab_aes_key = 2131493339;
        public static final int teemo_app_key = 2131493340;
        public static final int teemo_app_password = 2131493341;
        public static final int app_name = 2131492933;

        private string() {
        }
    }

    public static final class integer {
        public static final int teemo_et_version = 2131230727;
        public static final int teemo_ab_aes_version = 2131230726;

        private integer() {
        }
    }
}
