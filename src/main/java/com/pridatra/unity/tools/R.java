package com.pridatra.unity.tools;

@SuppressWarnings("all")
public final class R {
    private R() {
    }

    public static final class xml {
        private xml() {
        }

        public static int file_path = 2131886081;
    }
}
