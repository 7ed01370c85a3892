/*
 * List adapter that binds each topic's message text and image into a row inflated from the given
 * layout. A row click passes the clicked topic to the optional listener.
 */
package lib.app.core.base.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.ArrayList;

import jp.co.sellalix.app.R;
import jp.co.sellalix.app.common.image.ImageLoader;
import jp.co.sellalix.app.model.app.topic.TopicsInfo;

/**
 * ホーム画面「あなたへのおすすめ」一覧のアダプター（画像とメッセージを表示する）.
 */
public class ForYouAdapter extends ArrayAdapter<TopicsInfo> {

    public interface Listener {
        void onTopicsClick(TopicsInfo topicsInfo);
    }

    private final Activity activity;
    private final int layoutRes;
    private final Listener listener;

    public ForYouAdapter(Activity activity, int layoutRes, Listener listener, ArrayList<TopicsInfo> topics) {
        super(activity, layoutRes, topics);
        this.activity = activity;
        this.layoutRes = layoutRes;
        this.listener = listener;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // A recycled row is reused as it is, so the layout must contain the messageText and
        // imageView ids, because both are looked up again on every bind.
        View view = convertView != null ? convertView : LayoutInflater.from(activity).inflate(layoutRes, parent, false);
        final TopicsInfo topics = getItem(position);
        ((TextView) view.findViewById(R.id.messageText)).setText(topics.getMessage());
        ImageLoader.loadInto(activity, (ImageView) view.findViewById(R.id.imageView), topics.getImage());
        // The click listener is set again on every bind, so a recycled row reports the topic it
        // now shows, not the one it showed before. With a null listener the click does nothing.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onTopicsClick(topics);
                }
            }
        });
        return view;
    }
}
