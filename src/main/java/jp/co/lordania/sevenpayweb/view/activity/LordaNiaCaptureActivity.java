/*
 * Hosts a barcode scanner screen. The layout's decorated scanner view is handed to a zxing
 * CaptureManager, which is set up from the launching intent and any saved state and then starts
 * decoding. Every lifecycle, state-saving and permission callback is forwarded to that one
 * manager.
 */
package jp.co.lordania.sevenpayweb.view.activity;

import android.os.Bundle;
import androidx.core.app.ActivityCompat;

import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import jp.co.lordania.sevenpayweb.R;

public class LordaNiaCaptureActivity extends BaseActivity implements ActivityCompat.OnRequestPermissionsResultCallback {

  private com.journeyapps.barcodescanner.CaptureManager capture;

  public LordaNiaCaptureActivity() {
    super(R.layout.activity_seven_pay_capture);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Built in onCreate because the other callbacks use capture without a null check, so it must
    // exist before any of them run.
    setupScanner(savedInstanceState);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    capture.onDestroy();
  }

  @Override
  protected void onPause() {
    super.onPause();
    capture.onPause();
  }

  @Override
  protected void onResume() {
    super.onResume();
    capture.onResume();
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    capture.onSaveInstanceState(outState);
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
    capture.onRequestPermissionsResult(requestCode, permissions, grantResults);
  }

  private void setupScanner(Bundle savedInstanceState) {
    DecoratedBarcodeView barcodeScannerView = findViewById(R.id.decorated_barcode_qr);
    capture = new com.journeyapps.barcodescanner.CaptureManager(this, barcodeScannerView);
    capture.initializeFromIntent(getIntent(), savedInstanceState);
    // decode starts scanning; the manager hands the result back to the activity that launched this
    // screen, here the web activity's onActivityResult.
    capture.decode();
  }
}
