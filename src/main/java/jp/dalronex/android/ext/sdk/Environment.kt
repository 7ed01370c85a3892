package jp.dalronex.android.ext.sdk

/**
 * 環境
 */
enum class Environment {
    /**
     * 環境(本番)
     */
    PRD,

    /**
     * 環境(ステージング)
     */
    STG,

    /**
     * 環境(カナリア)
     */
    CANARY,

    /**
     * 環境(サンドボックス)
     */
    SANDBOX,
}
