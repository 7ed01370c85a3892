/*
 * Shows a screen with the app's version name and the text of four license files read from the
 * app's assets. onViewCreated fills the version field from the package manager and hides two
 * LicenseTextView entries. It then loads each license text into its TextView by reading the asset
 * line by line. Both loaders log failures and still set whatever text they have, so a failed
 * lookup or read leaves the text empty or partial rather than stopping the screen.
 */
package jp.co.sellalix.app.fragment.license;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import jp.co.sellalix.app.R;
import jp.co.sellalix.app.common.Logger;
import jp.co.sellalix.app.fragment.BaseFragment;
import jp.co.sellalix.app.view.SEJToolbar;
import jp.co.sellalix.app.view.license.LicenseTextView;

public class LicenseFragment extends BaseFragment {
    /**
     * バージョン情報表記を取得
     *
     * @param context コンテキスト
     * @return バージョン情報
     */
    private String getVersionName(Context context) {
        // Starts empty so a failed package lookup returns an empty string instead of null.
        String version = "";
        PackageManager pm = context.getPackageManager();
        try {
            // Flags 0 requests the basic package info, which is enough to read versionName.
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            version += packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.logError(e);
        }
        return version;
    }

    /**
     * ライセンス表示を行う
     *
     * @param textView TextView
     * @param fileName ファイル名
     */
    private void loadLicenseText(TextView textView, String fileName) {
        // Text read before an IOException is kept and still shown; a failure on open gives an
        // empty string.
        String result = "";
        try {
            // Try-with-resources closes the reader and the asset stream even when reading fails.
            // The outer catch covers both opening and reading errors. getActivity must be non-null
            // here, which holds while called from onViewCreated.
            try (BufferedReader reader = new BufferedReader(
                    new InputStreamReader(getActivity().getAssets().open(fileName)))
            ) {
                String line;
                while ((line = reader.readLine()) != null) {
                    // readLine strips line endings, so a "\n" is added back after every line,
                    // including the last.
                    result += line + "\n";
                }
            }
        } catch (IOException e) {
            Logger.logError(e);
        }

        textView.setText(result);
    }

    @Override
    public SEJToolbar.ButtonType getRightButtonType() {
        return SEJToolbar.ButtonType.NONE;
    }

    @Override
    protected String getScreenName() {
        return getString(R.string.screen_name_version);
    }

    @Override
    public String getToolbarTitle() {
        return getString(R.string.title_license);
    }

    @Override
    public SEJToolbar.TitleType getRightButtonStyle() {
        return SEJToolbar.TitleType.TEXT;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching; the fragment machinery adds the returned view to the
        // container.
        return inflater.inflate(R.layout.fragment_license, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView version = view.findViewById(R.id.versionText);
        version.setText(getVersionName(getActivity()));

        LicenseTextView springForAndroidLicense = view.findViewById(R.id.springForAndroidLicense);
        // These two entries are hidden on this screen.
        springForAndroidLicense.setLicenseTextViewVisibility(View.GONE);
        LicenseTextView jacksonLicense = view.findViewById(R.id.jacksonLicense);
        jacksonLicense.setLicenseTextViewVisibility(View.GONE);
        // Each call reads its asset synchronously on the thread running onViewCreated, the main
        // thread.
        loadLicenseText((TextView) view.findViewById(R.id.apacheLicense), "ApacheLicense.txt");
        loadLicenseText((TextView) view.findViewById(R.id.bsdLicense), "BSDLicense.txt");
        loadLicenseText((TextView) view.findViewById(R.id.eclipseLicense), "EclipsePublicLicense.txt");
        loadLicenseText((TextView) view.findViewById(R.id.mitLicense), "MITLicense.txt");
    }
}
