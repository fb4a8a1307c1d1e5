package jp.co.lorvevio.android.snslibrary;

public final class R {
    public static final class drawable {
        public static final int close=0x7f020033;
        public static final int facebook_icon=0x7f0200ad;
    }
    public static final class id {
        public static final int lib_WebView=0x7f080000;
    }
    public static final class layout {
        public static final int activity_auth=0x7f030000;
    }
    public static final class string {
        public static final int Dialog_Button_OK=0x7f040002;
        public static final int Dialog_Message_Error=0x7f040001;
        public static final int Dialog_Tittle_Error=0x7f040000;
    }
}
