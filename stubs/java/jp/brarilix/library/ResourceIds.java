// Stand-in for a part of the Wi-Fi spot sign-in library (sign-in is not rebuilt here): the resource ids its dialogs look up by name, taken from its R.
package jp.brarilix.library;

public final class ResourceIds {

    public static final class StringIds {
        public static final int seven_spot_title = R.string.seven_spot_title;
        public static final int seven_spot_screen_name_auth = R.string.seven_spot_screen_name_auth;
        public static final int seven_spot_message_required = R.string.seven_spot_message_required;
        public static final int seven_spot_message_check = R.string.seven_spot_message_check;
        public static final int seven_spot_message_area_check = R.string.seven_spot_message_area_check;
        public static final int seven_spot_label_id_seven_spot = R.string.seven_spot_label_id_seven_spot;
        public static final int seven_spot_label_password = R.string.seven_spot_label_password;
    }

    public static final class ViewIds {
        public static final int seven_spot_id = R.id.seven_spot_id;
        public static final int seven_spot_password = R.id.seven_spot_password;
        public static final int seven_spot_login = R.id.seven_spot_login;
        public static final int seven_spot_how_connect = R.id.seven_spot_how_connect;
        public static final int seven_spot_show_terms = R.id.seven_spot_show_terms;
        public static final int seven_spot_create_account = R.id.seven_spot_create_account;
        public static final int select_omni = R.id.select_omni;
    }

    public static final class LayoutIds {
        public static final int seven_spot_dialog_auth_seven_spot2 = R.layout.seven_spot_dialog_auth_seven_spot2;
        public static final int seven_spot_dialog_auth_omni2 = R.layout.seven_spot_dialog_auth_omni2;
    }
}
