package com.renvozo.media.tools.java;

public final class R {
    public static final class string {
        private string() {
        }

        public static final int multimediatools_dummy = 2131493108;
    }
}
