/*
 * Drives a device-scanning screen from one CameraScanner and three fragments: a result list
 * (homeView), a detail view and a radar view. Results reported through onDeviceFound go to both
 * the list and the detail view. A list click opens the detail view, and the detector button opens
 * a fresh radar view. Back presses step from detail or radar back to the list before leaving.
 * Which step runs depends on currentTag and the tags this class passes to showFragment.
 */
package monster.cloud.guitarphotoeditor.view.activity;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import base.BaseActivity;

import app.devices.NearbyDeviceAdapter;
import app.scan.ScanResult;
import app.devicescan.DetailFragment;
import app.devicescan.RadarFragment;
import app.devicescan.ScanFragment;
import app.camera.CameraScanner;

import monster.cloud.guitarphotoeditor.ActivityHelper;
import monster.cloud.guitarphotoeditor.R;

public class ScanAct extends BaseActivity
        implements CameraScanner.CameraScannerListener,
        NearbyDeviceAdapter.DeviceClickListener,
        DetailFragment.Callback,
        ScanFragment.Refreshable {

    /**
     * One scanner is shared by the activity and all three fragments. It is stopped and released
     * only in onDestroy.
     */
    private CameraScanner scanner;
    private ScanFragment homeView;
    public DetailFragment detailView;
    /**
     * Replaced by a new instance each time showDetector runs, so onScanReset and back handling
     * always act on the latest one.
     */
    private RadarFragment detectorView;

    private void showHomeTag() {
        showFragment(homeView, "HOMG_TAG");
    }

    private void setupComponents() {
        // The listener is set before startScan, so results are routed to this activity from the
        // start.
        scanner = new CameraScanner(getApplicationContext());
        scanner.setListener(this);
        scanner.startScan();
        //home view
        homeView = new ScanFragment(getApplicationContext());
        // The list fragment receives the same scanner the activity started.
        homeView.bindScanner(scanner, this);
        homeView.setRadarFragment(this);
        //detail view
        detailView = new DetailFragment(getApplicationContext());
        detailView.setCallback(this);
        //detector view
        detectorView = new RadarFragment(scanner);
        detectorView.setListener(this);

        // The list is the first fragment shown.
        showHomeTag();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onItemClick(ScanResult device) {
        homeView.onScanStart();
        // The fragment is shown first and then given the clicked result to display.
        showFragment(detailView, "DETAIL_TAG");
        detailView.setDevice(device);
    }

    public void showDetector(){
        homeView.onScanStart();

        // A new radar fragment is built on each open, rather than reusing the one from
        // setupComponents.
        detectorView = new RadarFragment(scanner);
        detectorView.setListener(this);
        showFragment(detectorView, "DETECTOR_TAG");
    }

    @Override
    public void onScanReset() {
        // A reset fans out to all three views, so none keeps stale results.
        homeView.resetScan();
        detailView.refresh();
        detectorView.loadDevices();
    }

    @Override
    public void onDeviceFound(ScanResult newDevice) {
        // Each new result also goes to the detail view, even when that view is hidden, so it can
        // update the device it shows.
        homeView.addDevice(newDevice);
        detailView.updateDevice(newDevice);
    }

    @Override
    public void onBackPressed() {
        // The tag strings must match the ones passed to showFragment exactly, including
        // "HOMG_TAG".
        if (currentTag.equals("DETAIL_TAG")) {
            showFragment(homeView, "HOMG_TAG");

            homeView.onScanStop();
            detailView.hideDetail();
            // drop the detail view once its hide transition has had time to run
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    removeFragment(detailView);
                }
            }, 300);
            // When detectorView.isAdded() is true, the tag is reset to DETECTOR_TAG. The next back
            // press then takes the detector branch instead of leaving the activity.
            if (detectorView.isAdded())
                currentTag = "DETECTOR_TAG";
        } else if (currentTag.equals("DETECTOR_TAG")) {
            // Leaving the radar view returns to the list and closes the radar fragment.
            showFragment(homeView, "HOMG_TAG");
            homeView.onScanStop();
            closeFragment(detectorView);
        } else
            super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The fragments are built in setupComponents around this activity's scanner, so the
        // system is not to restore the old ones after a rotation or a process restart.
        super.onCreate(null);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.statusBarColor));
        }

        setContentView(R.layout.activity_scan);

        new ActivityHelper(this);

        ImageView detectButton=findViewById(R.id.iv_detector);
        detectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDetector();
            }
        });
        //init all components
        setupComponents();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The scanner is released with the same application context it was created with.
        scanner.stopScan();
        scanner.release(getApplicationContext());
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void refresh() {
        // Restarts the shared scanner; the views are fed again through onDeviceFound.
        scanner.startScan();
    }
}
