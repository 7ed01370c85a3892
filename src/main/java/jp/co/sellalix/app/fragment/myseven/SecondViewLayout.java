/*
 * A LinearLayout subclass that only provides the constructor used for XML inflation and adds no
 * behaviour of its own.
 */
package jp.co.sellalix.app.fragment.myseven;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class SecondViewLayout extends LinearLayout {

	public SecondViewLayout(Context context,AttributeSet attrs) {
		super(context, attrs);
	}
}
