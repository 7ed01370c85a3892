package sinm.oc.mz;

/**
 * ログイン種別。名前（{@link #name()}）で暗号化して保存されます。
 */
enum MbaasLoginType {

    /**
     * 未ログイン
     */
    NOT_LOGIN,
    /**
     * ログイン
     */
    NORMAL,
    /**
     * 外部IDログイン
     */
    EXTERNAL,
    /**
     * アプリ会員ログイン
     */
    APP_MEMBER,
    /**
     * 外部IDアプリ会員ログイン
     */
    APP_MEMBER_EXTERNAL,
    /**
     * 外部サービス連携ログイン
     */
    SEVEN_SPOT,
    /**
     * 外部サービス連携アプリ会員ログイン
     */
    APP_SEVEN_SPOT
}
