/*
 * Shows a given URL in a WebView inside a cancelable dialog. newInstance stores the URL in the
 * arguments, and onAttach reads it back. onCreateDialog inflates the layout, and onStart finds the
 * WebView, sets up zooming and loads the URL each time the dialog starts. onDestroyView stops and
 * destroys the WebView before the view is torn down.
 */
package jp.brarilix.library.internal;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.DialogFragment;

import jp.brarilix.library.R;

/**
 * Webviewダイアログ
 */
public class WebViewDialogFragment extends DialogFragment {

	private String url;
	private WebView webView;

	private static final String keyUrl = "keyUrl";

	/**
	 * 新しいインスタンスを取得する
	 * 
	 * @param url 表示するURL
	 * @return インスタンス
	 */
	static WebViewDialogFragment newInstance(String url) {
		WebViewDialogFragment instance = new WebViewDialogFragment();
		Bundle args = new Bundle();
		args.putString(keyUrl, url);
		instance.setArguments(args);
		return instance;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// onAttach runs before onStart, so url is set when loadUrl uses it.
		url = getArguments().getString(keyUrl);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		setCancelable(true);
		LayoutInflater inflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.seven_spot_dialog_web_view, null);

		return new AlertDialog.Builder(getActivity()).setView(v)
				.create();
	}
	
    @Override
    public void onDestroyView() {
        // Stops loading, detaches the clients and removes the WebView from its parent before
        // destroy, so no callback arrives after the view is gone.
        webView.stopLoading();
        webView.setWebViewClient(null);
        webView.setWebChromeClient(null);
        ((ViewGroup) webView.getParent()).removeView(webView);
        webView.removeAllViews();
        webView.destroy();
        super.onDestroyView();
    }

	@Override
	public void onStart() {
		super.onStart();

		// WebView初期化
		webView = (WebView) getDialog().findViewById(R.id.seven_spot_web_view);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(true);
		
		// The lowest initial scale, with overview mode and the wide viewport, starts the page
		// zoomed out to its full width, and built-in controls let the user pinch to zoom in.
		webView.setInitialScale(1);
		webView.getSettings().setBuiltInZoomControls(true);
		// setDisplayZoomControls exists only from API 11, so on those levels the on-screen zoom
		// buttons are hidden while pinch zoom remains.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			webView.getSettings().setDisplayZoomControls(false);
		}
		
        webView.loadUrl(url);

		WebViewClient webViewClient = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
                return super.shouldOverrideUrlLoading(view, url);
            }
		};
		// Setting a WebViewClient keeps link navigation inside this WebView. The override only
		// returns the base result, so it leaves that default in place.
		webView.setWebViewClient(webViewClient);
	}
}
