/*
 * Scans a one-dimensional barcode with the back camera and passes the first accepted value to
 * BeaconDetailsActivity, together with the id this screen was opened with. onCreate reads the "id"
 * extra and builds a barcode detector, a camera source that feeds it, and a surface callback. The
 * preview starts once the surface exists and camera permission is held, or after the permission
 * request with code 112 is granted. The detection processor uses isScanned so that one value is
 * sent, and sending finishes this activity; onDestroy releases the camera source.
 */
package com.torratec.wifitool.userinterface;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.torratec.wifitool.R;
import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;

import java.io.IOException;

public class ScanSerialActivity extends AppCompatActivity {

    private static final String TAG = ScanSerialActivity.class.getSimpleName();

    private Context ctx;

    SurfaceView mCameraView;
    TextView mTextView;
    /**
     * Read from the "id" extra and forwarded unchanged to BeaconDetailsActivity; stays 0 when the
     * intent carries no extras.
     */
    int beaconId;

    CameraSource mCameraSource;

    /**
     * Set only after the camera has been started, from surfaceCreated or on the permission result.
     */
    boolean isInitiaited = false;
    /**
     * Set on the first accepted barcode and never cleared, so detections that arrive before finish
     * takes effect cannot open a second details screen.
     */
    boolean isScanned = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_scan_serial);
        ctx = this;

        mCameraView = (SurfaceView) findViewById(R.id.surfaceView);

        // The standard back arrow is tinted white before it is used as the action bar's up
        // indicator.
        Drawable drawable = getResources().getDrawable(R.drawable.abc_ic_ab_back_material);
        drawable.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);

        getSupportActionBar().setHomeAsUpIndicator(drawable);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            beaconId = extras.getInt("id");
        }

        barcodeDection();
    }

    private void barcodeDection() {
        // one-dimensional barcode formats only
        BarcodeDetector barcodeDetector =
                new BarcodeDetector.Builder(ctx)
                        .setBarcodeFormats(Barcode.CODE_128 | Barcode.CODE_39 | Barcode.CODE_93
                                | Barcode.CODABAR | Barcode.EAN_13 | Barcode.EAN_8 | Barcode.ITF
                                | Barcode.UPC_A | Barcode.UPC_E)
                        .build();

        // When the detector is not operational, no camera source or surface callback is created,
        // so mCameraSource stays null and the screen shows only the toast.
        if (!barcodeDetector.isOperational()) {
            Toast.makeText(ctx, R.string.error_scan_will_not_work_try_again, Toast.LENGTH_SHORT).show();
            return;
        }

        barcodeDetector.setProcessor(new Detector.Processor<Barcode> () {

            @Override
            public void release() {
            }

            @Override
            public void receiveDetections(Detector.Detections<Barcode> detections) {
                final SparseArray<Barcode> barcode = detections.getDetectedItems();

                if (barcode.size() != 0) {

                    // Only the first detected item is used, even when several barcodes are in
                    // view.
                    String sText = "" + barcode.valueAt(0).displayValue;

                    // Values longer than 12 characters are ignored: a 12-digit UPC-A value is
                    // sent, while a 13-digit EAN-13 value is skipped and scanning continues.
                    if (sText.length()<=12 && !isScanned) {
                        isScanned = true;
                        System.out.println("Scan text BAR code:  " + sText);
                        sendSerial(sText);
                    }
                }
            }
        });

        initialiseCameraSource(barcodeDetector);

        mCameraView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                try {
                    // If permission is missing, it is requested and the preview is not started
                    // here; onRequestPermissionsResult starts it once the permission is granted.
                    if (ActivityCompat.checkSelfPermission(ctx, Manifest.permission.CAMERA) !=
                            PackageManager.PERMISSION_GRANTED) {
                        // Request code 112 must match the check in onRequestPermissionsResult,
                        // which starts the preview.
                        ActivityCompat.requestPermissions(ScanSerialActivity.this, new String[]{Manifest.permission.CAMERA}, 112);
                        return;
                    }
                    startCameraView();
                    isInitiaited = true;

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // This callback is added only after initialiseCameraSource, so mCameraSource is
                // set here.
                mCameraSource.stop();
            }
        });

        // The flag is set only by the surface and permission callbacks, so this starts the preview
        // only if one of them has already run.
        if(isInitiaited) {
            startCameraView();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the camera and, with it, the barcode detector. There is no camera source when
        // the detector was not operational.
        if (mCameraSource != null) {
            mCameraSource.release();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only one permission is requested, so only the first result is checked.
        if (requestCode == 112 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startCameraView();
            isInitiaited = true;
        }
    }

    void sendSerial(String text) {

        // The scanned serial and the original id go to the details screen, and finish removes the
        // scanner from the back stack.
        Intent intent = new Intent(ctx, BeaconDetailsActivity.class);
        intent.putExtra("id", beaconId);
        intent.putExtra("serial", text);
        startActivity(intent);
        finish();

    }

    void initialiseCameraSource(Detector detector) {

        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager mgr = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        Display display = mgr.getDefaultDisplay();
        display.getMetrics(displayMetrics);
        int measuredWidth = displayMetrics.widthPixels;
        int measuredHeigth = displayMetrics.heightPixels;

        // Screen height is passed as the preview width and screen width as the height; a 1080x2340
        // portrait screen asks for a 2340x1080 preview. Two frames per second are requested for
        // the detector.
        mCameraSource = new CameraSource.Builder(ctx, detector)
                .setFacing(CameraSource.CAMERA_FACING_BACK)
                .setAutoFocusEnabled(true)
                .setRequestedPreviewSize(measuredHeigth, measuredWidth)
                .setAutoFocusEnabled(true)
                .setRequestedFps(2.0f)
                .build();

    }

    void startCameraView() {

        try {
            // Permission is checked again, so start is reached only when the camera is allowed; an
            // IOException from start is printed and the preview stays off.
            if (ActivityCompat.checkSelfPermission(ctx, Manifest.permission.CAMERA) !=
                    PackageManager.PERMISSION_GRANTED) {
                return;
            }
            mCameraSource.start(mCameraView.getHolder());
        } catch (IOException ie) {
            ie.printStackTrace();
        }
    }

}
