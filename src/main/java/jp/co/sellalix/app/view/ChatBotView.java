/*
 * Image view that sets the chatbot drawable in its constructor, so it shows that image without any
 * XML source.
 */
package jp.co.sellalix.app.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import jp.co.sellalix.app.R;

public class ChatBotView extends AppCompatImageView {
    /**
     * Static, so every instance and caller shares one value; it starts as null.
     */
    public static String label = null;

    public ChatBotView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChatBotView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Drawable drawable = context.getDrawable(R.drawable.chatbot);
        setImageDrawable(drawable);
    }
}
