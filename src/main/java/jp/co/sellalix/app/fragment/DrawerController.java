package jp.co.sellalix.app.fragment;

/**
 * ドロワーメニューの有効・無効を切り替えるインターフェイス（ホストのアクティビティが実装する）.
 */
public interface DrawerController {
    /**
     * true enables the drawer menu, and false locks it closed.
     */
    void setDrawerEnabled(boolean enabled);
}
