/*
 * Runs a camera barcode scan screen and returns the first decoded value to the caller as an
 * activity result. onCreate connects the AnimatedScanner view to this activity as its animation
 * listener and to a BarcodeProcessor, builds the camera source, places the header views below the
 * status bar and then checks camera permission. Permission decides between the enabled layout,
 * where scanning starts and scanActive turns true, and the disabled layout. onResume re-checks
 * permission and restarts scanning, while onPause and onDestroy stop it. Detected barcodes are
 * posted to the scanner view as a ScanResultTask, and onResult uses scanActive so that only one
 * result finishes the activity.
 */
package jp.dalronex.android.ext.sdk

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout

import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.mlkit.vision.barcode.Barcode

import ext.lib.android.sdk.core.BackListener
import ext.lib.android.sdk.core.CancelListener
import ext.lib.android.sdk.core.CloseListener
import ext.lib.android.sdk.core.HelpListener
import app.sdk.config.SdkState
import app.scanner.animated.BarcodeGraphic
import app.scanner.animated.BarcodeListener
import app.scanner.animated.PreviewFrameQueue
import app.scanner.animated.ResultCallback
import app.scanner.animated.ScanResultTask
import app.sdk.async.BarcodeProcessor

import jp.dalronex.android.ext.sdk.animatedscanner.AnimatedScanner

class BarcodeScanActivity : AppCompatActivity(), ResultCallback, BarcodeListener {
    /**
     * Set true once scanning starts and cleared by the first onResult, so later results are
     * ignored; onResume also reads it to decide whether to restart scanning.
     */
    var scanActive = false
    /**
     * Limits the camera permission dialog to one request per activity instance; onResume uses it
     * to re-check after the user may have answered.
     */
    var permissionRequested = false
    val scanProcessor: BarcodeProcessor = BarcodeProcessor(this)
    /**
     * Lazy caches the first lookup, so this must first be read after setContentView in onCreate.
     */
    val scannerLazy by lazy { findViewById<AnimatedScanner>(R.id.scanner) }

    fun checkCameraPermission() {
        // Below API 23, permissions are granted at install time, so scanning starts without
        // asking.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
            checkSelfPermission(Manifest.permission.CAMERA) ==
            PackageManager.PERMISSION_GRANTED) {
            showScanningView()
        } else {
            showDisabledLayout()
            if (!permissionRequested) {
                requestPermissions(arrayOf(Manifest.permission.CAMERA), 101)
                permissionRequested = true
            }
        }
    }

    fun showScanningView() {
        val disableLayout = findViewById<ConstraintLayout>(R.id.disableLayout)
        val enableLayout = findViewById<ConstraintLayout>(R.id.enableLayout)
        disableLayout.visibility = View.GONE
        enableLayout.visibility = View.VISIBLE

        val lastErrorMessage = SdkState.lastErrorMessage

        // This path only shows the help layout and never hides it; the layout appears when
        // SdkState holds a non-blank error message.
        if (!lastErrorMessage.isNullOrBlank()){
            val group = findViewById<ConstraintLayout>(R.id.helpLayout)
            group.visibility = View.VISIBLE
        }

        val helpButton = findViewById<Button>(R.id.helpButton)
        helpButton.visibility = View.VISIBLE

        val scanner = scanner()
        scanner.startScanning()
        scanActive = true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_barcode_scan)

        val scanner = scanner()
        scanner.setOnAnimationListener(this)
        scanner.setBarcodeScanningProcessor(scanProcessor)

        // attach camera preview
        View.inflate(scanner.context, R.layout.animated_scanner, scanner)

        // attach support components
        scanner.cameraPreview = scanner.findViewById(R.id.cameraPreview)
        scanner.graphicOverlay = scanner.findViewById(R.id.graphicOverlay)
        scanner.container = scanner.findViewById(R.id.container)

        scanner.createCameraSource()

        val backButtonId = R.id.backButton
        val backButton = findViewById<View>(backButtonId)
        val headerTextView = findViewById<View>(R.id.headerTextView)

        // The top margin is the status bar height plus the header margin, so a 63 px status bar
        // and a 16 px dimension give a top margin of 79 px.
        var layoutParams = backButton.layoutParams as ConstraintLayout.LayoutParams
        layoutParams.topMargin = statusBarHeight + resources.getDimensionPixelSize(R.dimen.header_top_margin)
        backButton.layoutParams = layoutParams

        layoutParams = headerTextView.layoutParams as ConstraintLayout.LayoutParams
        layoutParams.topMargin = statusBarHeight + resources.getDimensionPixelSize(R.dimen.header_top_margin)
        headerTextView.layoutParams = layoutParams

        val closeButton = findViewById<ImageView>(R.id.closeButton).apply {
            setOnClickListener(CloseListener(this@BarcodeScanActivity, this))
        }

        findViewById<Button>(R.id.cancelButton).setOnClickListener(CancelListener(this@BarcodeScanActivity))

        val helpButton = findViewById<Button>(R.id.helpButton)
        val helpContainer = findViewById<ConstraintLayout>(R.id.helpLayout)
        val lastErrorMessage = SdkState.lastErrorMessage

        if (lastErrorMessage.isNullOrBlank()){
            helpContainer.visibility = View.GONE
        } else {
            helpContainer.visibility = View.VISIBLE
        }

        helpButton.run {
            visibility = View.VISIBLE
            setOnClickListener(HelpListener(this@BarcodeScanActivity))
        }

        findViewById<ImageView>(backButtonId).setOnClickListener(BackListener(this@BarcodeScanActivity))

        // getErrorDialog can return null, hence the safe call; setup continues either way.
        val apiAva = GoogleApiAvailability.getInstance()
        val resultCode = apiAva.isGooglePlayServicesAvailable(this)
        if (resultCode != ConnectionResult.SUCCESS) {
            apiAva.getErrorDialog(this, resultCode, 0)?.show()
        }
        checkCameraPermission()

        val env = "prod"

        // block screenshots outside QA builds
        if (env != "qa" && env != "qaProd") {
            window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
        }
    }

    override fun onResume() {
        super.onResume()
        if (permissionRequested) {
            checkCameraPermission();
        }
        // When permission is held and scanning was active, scanning is stopped and then started
        // again so that it resumes after onPause stopped it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
            checkSelfPermission(Manifest.permission.CAMERA) ==
                    PackageManager.PERMISSION_GRANTED) {
            if (scanActive) {
                val scanner = scanner()
                scanner.stopScanning()
                scanner.startScanning()
            }
        }
    }

    override fun onPause() {
        scanner().stopScanning()
        super.onPause()
    }

    override fun onBarcodeDetected(barcode: Barcode, bitmap: PreviewFrameQueue.Frame) {
        val scanner = scanner()
        val graphic = BarcodeGraphic(scanner.graphicOverlay)
        // post runs the task on the UI thread through the scanner view's message queue.
        scanner.post(ScanResultTask(scanner, bitmap, graphic, barcode))
    }

    override fun onResult(resultCode: String) {
        // Only the first result that arrives while scanning is active sets RESULT_OK, stores the
        // value under RESULT_QR_CODE_SCANNED_DATA and finishes the activity.
        if (scanActive) {
            scanActive = false
            val intent = Intent()
            intent.putExtra("RESULT_QR_CODE_SCANNED_DATA", resultCode)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

    val statusBarHeight: Int
        get() {
            // getIdentifier returns 0 when the platform has no such dimension, and then the
            // fallback R.dimen.default_status_bar_height is used.
            val resID = resources.getIdentifier("status_bar_height", "dimen", "android")
            return if (resID > 0) resources.getDimensionPixelSize(resID) else resources.getDimensionPixelSize(R.dimen.default_status_bar_height)
        }

    fun showDisabledLayout() {
        val disableLayout = findViewById<ConstraintLayout>(R.id.disableLayout)
        val enableLayout = findViewById<ConstraintLayout>(R.id.enableLayout)
        enableLayout.visibility = View.GONE
        disableLayout.visibility = View.VISIBLE
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 102 shows the scanning view on RESULT_OK and the disabled layout for any
        // other result.
        if (requestCode == 102) {
            if (resultCode == Activity.RESULT_OK) {
                showScanningView()
            } else {
                showDisabledLayout()
            }
        }
    }

    override fun onDestroy() {
        scanner().stopScanning()
        super.onDestroy()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String?>, grantResults: IntArray) {
        if (requestCode == 101) {
            // 0 is PERMISSION_GRANTED; an empty array from a cancelled request gives null, which
            // leaves the disabled layout showing.
            if (grantResults.firstOrNull() == 0) {
                showScanningView()
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * Every caller goes through this accessor, so the view is looked up only once.
     */
    fun scanner(): AnimatedScanner = scannerLazy
}
