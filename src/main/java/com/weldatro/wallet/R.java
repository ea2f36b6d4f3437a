package com.weldatro.wallet;

public final class R {
    private R() {}
    public static final class color {
        private color() {}
        public static int brand        = 0x7f050021;
        public static int brand_dark   = 0x7f050022;
        public static int ink          = 0x7f050061;
        public static int muted        = 0x7f0502f0;
        public static int nav_bar_line = 0x7f0502f1;
        public static int page         = 0x7f0502f4;
    }
    public static final class id {
        private id() {}
        public static int retryButton     = 0x7f080172;
        public static int offlineView     = 0x7f080145;
        public static int tabPlay         = 0x7f0801b8;
        public static int tabWallet       = 0x7f0801bc;
        public static int tabPlayIcon     = 0x7f0801ba;
        public static int tabWalletIcon   = 0x7f0801be;
        public static int tabPlayLabel    = 0x7f0801bb;
        public static int tabWalletLabel  = 0x7f0801bf;
        public static int tabPlayAccent   = 0x7f0801b9;
        public static int tabWalletAccent = 0x7f0801bd;
        public static int credentialBar    = 0x7f080088;
        public static int usernameValue    = 0x7f0801f5;
        public static int passwordValue    = 0x7f08015f;
        public static int copyUsername     = 0x7f080084;
        public static int copyPassword     = 0x7f080083;
        public static int hideCredentials  = 0x7f0800d5;
        public static int bottomNav        = 0x7f08005e;
        public static int playWebView      = 0x7f080166;
        public static int portalWebView    = 0x7f080167;
        public static int progressBar      = 0x7f08016b;
    }
    public static final class layout {
        private layout() {}
        public static int activity_main = 0x7f0b001c;
    }
    public static final class plurals {
        private plurals() {}
        public static int alert_more  = 0x7f0e0000;
        public static int alert_title = 0x7f0e0001;
    }
    public static final class string {
        private string() {}
        public static int alert_channel_description = 0x7f0f001b;
        public static int alert_channel_name        = 0x7f0f001c;
        public static int alert_generic_body        = 0x7f0f001d;
        public static int alert_title_chat          = 0x7f0f001e;
        public static int alert_title_deposit       = 0x7f0f001f;
        public static int alert_title_withdrawal    = 0x7f0f0020;
        public static int app_name                  = 0x7f0f0022;
        public static int copy                      = 0x7f0f0035;
        public static int hide                      = 0x7f0f003b;
        public static int offline_message           = 0x7f0f00a3;
        public static int offline_title             = 0x7f0f00a4;
        public static int password_copied           = 0x7f0f00a5;
        public static int password_label            = 0x7f0f00a6;
        public static int paste_below               = 0x7f0f00a8;
        public static int retry                     = 0x7f0f00ad;
        public static int tab_login                 = 0x7f0f00b5;
        public static int tab_play                  = 0x7f0f00b6;
        public static int tab_signup                = 0x7f0f00b7;
        public static int tab_wallet                = 0x7f0f00b8;
        public static int username_copied           = 0x7f0f00b9;
        public static int username_label            = 0x7f0f00ba;
        public static int watch_bad_reply           = 0x7f0f00bb;
        public static int watch_blocked             = 0x7f0f00bc;
        public static int watch_channel_description = 0x7f0f00bd;
        public static int watch_channel_name        = 0x7f0f00be;
        public static int watch_last_checked        = 0x7f0f00bf;
        public static int watch_need_login          = 0x7f0f00c0;
        public static int watch_no_internet         = 0x7f0f00c1;
        public static int watch_server_said         = 0x7f0f00c2;
        public static int watch_starting            = 0x7f0f00c3;
        public static int watch_title               = 0x7f0f00c4;
        public static int watch_waiting             = 0x7f0f00c5;
    }
    public static final class mipmap {
        private mipmap() {}
        public static int ic_launcher = 0x7f0d0000;
        public static int ic_launcher_round = 0x7f0d0001;
    }
    public static final class style {
        private style() {}
        public static int Theme_Betpro        = 0x7f100221;
        public static int Theme_Betpro_Splash = 0x7f100222;
    }
    public static final class xml {
        private xml() {}
        public static int data_extraction_rules = 0x7f120001;
        public static int backup_rules = 0x7f120000;
        public static int file_paths = 0x7f120002;
    }
    public static final class drawable {
        private drawable() {}
        public static int splash_background = 0x7f0700e8;
        public static int nav_bar_bg        = 0x7f0700d9;
        public static int nav_accent        = 0x7f0700d8;
        public static int ic_home    = 0x7f070091;
        public static int ic_login   = 0x7f070093;
        public static int ic_signup  = 0x7f07009c;
        public static int ic_bpexch  = 0x7f070088;
        public static int ic_stat_alert = 0x7f07009d;
        public static int credential_pill = 0x7f070081;
    }
}
