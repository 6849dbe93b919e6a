package com.cytatra.rnadmob;

public final class R {
    private R() {}


    public static final class string {
        public static int app_name;

        private string() {}


        static {
            string.app_name = 2131886226;
        }
    }

}
