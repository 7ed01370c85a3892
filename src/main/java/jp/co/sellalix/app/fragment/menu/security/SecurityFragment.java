package jp.co.sellalix.app.fragment.menu.security;

import jp.co.sellalix.app.fragment.BaseFragment;

/**
 * セキュリティ（生体認証設定）画面の基底クラス.
 */
public abstract class SecurityFragment extends BaseFragment {

    /**
     * True while a biometric prompt started from this screen is shown; BaseFragment then skips its
     * automatic refresh.
     */
    public static boolean authInProgress = false;
}
