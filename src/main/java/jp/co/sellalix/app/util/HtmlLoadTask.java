/*
 * Downloads a URL's body as UTF-8 on a background thread. Then, on the UI thread, it either hides
 * the TextView and calls onFailure when nothing was read, or renders the text as legacy-mode HTML
 * and calls onSuccess. The image getter used for rendering supplies only the icon image. Start it
 * with execute(url).
 */
package jp.co.sellalix.app.util;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.text.HtmlCompat;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import jp.co.sellalix.app.R;
import jp.co.sellalix.app.common.Logger;

/**
 * Webより取得したHTMLをテキストに表示するためのAsyncTask
 */
public class HtmlLoadTask extends AsyncTask<String, Void, String> {
    /**
     * These references are held from construction until onPostExecute. The callback is called
     * without a null check, so it must be non-null.
     */
    private TextView textView;
    private LoadCallback callback;
    private Activity activity;

    public HtmlLoadTask(Activity activity, TextView textView, LoadCallback callback) {
        this.activity = activity;
        this.textView = textView;
        this.callback = callback;
    }

    @Override
    protected String doInBackground(String... params) {
        StringBuilder ret = new StringBuilder();
        InputStream is;
        BufferedReader br;
        String url = params[0];

        HttpURLConnection urlConnection = null;
        try {
            URL urlObj = new URL(url);
            urlConnection = (HttpURLConnection) urlObj.openConnection();

            String sLine;
            try {
                is = urlConnection.getInputStream();
                br = new BufferedReader(new InputStreamReader(is, "UTF-8"));

                // readLine strips line terminators and nothing is put back, so a body of "a\nb"
                // becomes "ab".
                while ((sLine = br.readLine()) != null) {
                    ret.append(sLine);
                }
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
                // Clears anything read before the failure, so a partial page is never rendered.
                ret.setLength(0);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

        // A connection or read error is only logged. An empty string is returned instead of an
        // exception.
        return ret.toString();
    }

    @Override
    public void onPostExecute(String s) {
        if (s == null || "".equals(s)) {
            // 取得失敗時は項目を表示しない
            textView.setVisibility(View.INVISIBLE);
            callback.onFailure();

        } else {
            textView.setVisibility(View.VISIBLE);

            // aタグ内のアイコン画像をaタグの直後に移す
            String html = s.replaceAll("<img src=\"icon\"></a>", "</a><img src=\"icon\">");

            // fromHtml calls this synchronously for each img tag. Any source other than "icon"
            // (case-insensitive) reports onFailure and yields no drawable, so one load can call
            // onFailure several times and then still call onSuccess.
            Html.ImageGetter imageGetter = new Html.ImageGetter() {
                @Override
                public Drawable getDrawable(String source) {
                    if (source == null) {
                        callback.onFailure();
                        return null;
                    }
                    if (!source.equalsIgnoreCase("icon")) {
                        callback.onFailure();
                        return null;
                    }

                    Drawable d = ContextCompat.getDrawable(activity.getApplicationContext(), R.drawable.icon_link_library);
                    // The bounds are a fixed 45 by 45 pixels and are not scaled by screen density.
                    d.setBounds(0, 0, 45, 45);
                    return d;
                }
            };

            Logger.logInfo("html String=" + html);
            textView.setText(HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY, imageGetter, null));

            callback.onSuccess();
        }
    }

    /**
     * Both methods run on the UI thread, either from onPostExecute or from the image getter that
     * it triggers.
     */
    public interface LoadCallback {
        void onSuccess();

        void onFailure();
    }
}
