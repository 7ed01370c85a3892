/*
 * Runs the scroll-to-end check once after the page-load delay, using the views held by
 * AgreementWebViewClient. It uses the same 10 px threshold as the fragment's scroll listener and
 * unlocks the checkbox and its label.
 */
package jp.co.sellalix.app.fragment.agreement;

import androidx.core.content.res.ResourcesCompat;

import jp.co.sellalix.app.R;

class ScrollCheckTask implements Runnable{
    final AgreementWebViewClient client;

    ScrollCheckTask(AgreementWebViewClient client) {
        this.client = client;
    }

    @Override
    public void run() {
        // Any exception, for example from getResources once the fragment is detached, is ignored
        // and leaves the controls unchanged.
        try {
            if (client.scrollView.getScrollY() + client.scrollView.getHeight() >= client.scrollContent.getHeight() - 10) {
                client.checkBox.setEnabled(true);
                client.checkboxText.setEnabled(true);
                client.checkboxText.setTextColor(ResourcesCompat.getColor(client.fragment.getResources(), R.color.textColor, null));
            }
        } catch (Exception e) {
        }
    }
}
