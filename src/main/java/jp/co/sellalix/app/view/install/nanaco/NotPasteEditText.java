/*
 * Edit text that ignores every text context menu action, paste included.
 */
package jp.co.sellalix.app.view.install.nanaco;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

public class NotPasteEditText extends AppCompatEditText {

    public NotPasteEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        // Returning true without calling super marks each id handled and skips its default action.
        return true;
    }
}
