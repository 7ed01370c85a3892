/*
 * List adapter that shows each important notice's message in a row inflated from the given layout
 * and passes the clicked notice to the optional listener.
 */
package lib.app.core.base.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.ArrayList;

import jp.co.sellalix.app.R;
import jp.co.sellalix.app.model.api.response.AppProperty;

/**
 * ホーム画面「重要なお知らせ」一覧のアダプター（メッセージを表示する）.
 */
public class ImportantNoticeAdapter extends ArrayAdapter<AppProperty.ImportantNotice> {

    public interface Listener {
        void onImportantNoticeClick(AppProperty.ImportantNotice notice);
    }

    private final Activity activity;
    private final int layoutRes;
    private final Listener listener;

    public ImportantNoticeAdapter(Activity activity, int layoutRes, Listener listener, ArrayList<AppProperty.ImportantNotice> notices) {
        super(activity, layoutRes, notices);
        this.activity = activity;
        this.layoutRes = layoutRes;
        this.listener = listener;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // A recycled row is reused as it is, and only messageText is rebound, so the layout must
        // contain that id.
        View view = convertView != null ? convertView : LayoutInflater.from(activity).inflate(layoutRes, parent, false);
        final AppProperty.ImportantNotice notice = getItem(position);
        ((TextView) view.findViewById(R.id.messageText)).setText(notice.getMessage());
        // A new click listener on each bind keeps a recycled row tied to the notice it now shows.
        // With a null listener the click does nothing.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onImportantNoticeClick(notice);
                }
            }
        });
        return view;
    }
}
