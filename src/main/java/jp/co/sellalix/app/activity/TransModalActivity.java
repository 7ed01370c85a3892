package jp.co.sellalix.app.activity;

/**
 * ModalActivity under a translucent, dimmed theme (set in the manifest): the screen it was
 * started from stays visible behind the fragment. ModalLauncher and BaseFragment pick it when
 * isTransparent or dim is set.
 */
public class TransModalActivity extends ModalActivity {
}
