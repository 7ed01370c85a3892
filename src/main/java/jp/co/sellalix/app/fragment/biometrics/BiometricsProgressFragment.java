package jp.co.sellalix.app.fragment.biometrics;

import jp.co.sellalix.app.fragment.BaseFragment;

/**
 * 生体認証画面の基底クラス.
 * Its layout holds its own R.id.loadingProgress, which BaseFragment's startLoading and
 * endLoading show and hide instead of the activity's loading overlay.
 */
public abstract class BiometricsProgressFragment extends BaseFragment {
}
