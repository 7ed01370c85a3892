/*
 * Shows the app's version name and the text of four license files from the app's assets, under a
 * plain text toolbar title with no right button. onViewCreated fills the version label through
 * readVersionName. It hides the text part of two LicenseTextView entries. It then loads each asset
 * file into its own TextView through setLicenseText.
 */
package jp.co.sellalix.app.fragment.menu.license;

import android.content.Context;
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

    @Override
    public String getToolbarTitle() { return getString(R.string.title_license); }

    @Override protected String getTrackingScreenName() { return getString(R.string.screen_name_version); }

    @Override
    public SEJToolbar.TitleType getTitleType() { return SEJToolbar.TitleType.TEXT; }

    @Override
    public SEJToolbar.ButtonType getRightButtonType() {
        return SEJToolbar.ButtonType.NONE;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_license, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final TextView versionText = view.findViewById(R.id.versionText);
        // readVersionName returns an empty string when the package lookup fails, so the label is
        // then left blank rather than the screen failing.
        String version = readVersionName(getActivity());
        versionText.setText(version);

        LicenseTextView springForAndroidLicense = view.findViewById(R.id.springForAndroidLicense);
        // Only the text area of these two entries is hidden, through their own visibility setter;
        // the entries themselves stay in the layout.
        springForAndroidLicense.setLicenseTextViewVisibility(View.GONE);
        LicenseTextView jacksonLicense = view.findViewById(R.id.jacksonLicense);
        jacksonLicense.setLicenseTextViewVisibility(View.GONE);

        TextView apacheLicense = view.findViewById(R.id.apacheLicense);
        setLicenseText(apacheLicense, "ApacheLicense.txt");
        TextView bsdLicense = view.findViewById(R.id.bsdLicense);
        setLicenseText(bsdLicense, "BSDLicense.txt");
        TextView eclipseLicense = view.findViewById(R.id.eclipseLicense);
        setLicenseText(eclipseLicense, "EclipsePublicLicense.txt");
        TextView mitLicense = view.findViewById(R.id.mitLicense);
        setLicenseText(mitLicense, "MITLicense.txt");
    }

    /**
     * Reads the asset line by line and appends "\n" after each line, so a file with lines "a" and
     * "b" becomes "a\nb\n". On an IOException the error is logged and whatever was read up to that
     * point is still set on the view, which may be the empty string.
     */
    private void setLicenseText(TextView textView, String assetFileName) {
        String desc = "";
        try {
            BufferedReader br = new BufferedReader(new InputStreamReader(getActivity().getAssets().open(assetFileName)));
            try {
                String line;
                while ((line = br.readLine()) != null) {
                    desc += line + "\n";
                }
            } finally {
                // Closing in finally releases the asset stream whether reading ends normally or
                // throws; a failure to close is also caught by the outer handler.
                br.close();
            }
        } catch (IOException e) {
            Logger.logError(e);
        }
        textView.setText(desc);
    }

    /** バージョン名を読む */
    private String readVersionName(final Context context) {
        PackageManager packageManager = context.getPackageManager();
        String versionName = "";
        try {
            // Appending to the empty string means a null versionName would appear as the text
            // "null" rather than throwing.
            versionName += packageManager.getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.logError(e);
        }
        return versionName;
    }

}
