/*
 * Shows the details of one scan result on a panel and, when the user marks it as found, saves the
 * device's current location into the scan database. The view is inflated and bound with the result
 * set through setDevice, then location clients are prepared. A found tap checks location settings
 * and, on success, starts high-accuracy updates. The first fix is written into the result, saved
 * through ScanDatabase, and updates stop. updateDevice and refresh share the newScanResult flag,
 * so an update is not wiped by the next refresh.
 */
package app.devicescan;

import android.content.Context;
import android.content.IntentSender;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import app.scan.ScanResult;
import app.util.AppUtils;
import app.util.ScanDatabase;
import monster.cloud.guitarphotoeditor.R;
import monster.cloud.guitarphotoeditor.view.widgets.CircleProgress;

public class DetailFragment extends Fragment {

    // region interface
    public interface Callback {

    }
    // endregion

    //view components
    CircleProgress progressView;
    TextView foundButton;
    View rootView;
    RelativeLayout lnFirework;
    TextView distanceTextView;
    TextView resultTextView;
    TextView percentTextView;
    TextView nameTextView;

    //data
    private ScanResult scanResult;
    /**
     * Set by the found button and cleared by hideDetail; while true, bindDevice leaves the panel
     * unchanged.
     */
    private boolean found;
    /**
     * Set by updateDevice and consumed by the next refresh, which then skips its progress reset.
     */
    private boolean newScanResult;
    private Context context;
    /**
     * Latest fix from the location callback; saveLocation clears it after writing it out.
     */
    public Location location;

    private FusedLocationProviderClient fusedLocationClient;
    private LocationCallback locationCallback;
    private LocationSettingsRequest locationSettingsRequest;
    private LocationRequest locationRequest;
    private SettingsClient settingsClient;
    /**
     * The stored context is used for strings, location clients, animations and the database in
     * place of the fragment's own context.
     */
    public DetailFragment(Context context) {
        this.context = context;
    }

    /**
     * The request asks for updates every 10 s and no faster than every 5 s. The settings request
     * wraps this same request, so the check tests exactly what requestLocationUpdates later asks
     * for.
     */
    private void initLocation() {
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(context);
        settingsClient = LocationServices.getSettingsClient(context);

        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);
                // Only the last location of each batch is kept before saving.
                location = locationResult.getLastLocation();
                saveLocation();
            }
        };

        locationRequest = new LocationRequest();
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(5000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(locationRequest);
        locationSettingsRequest = builder.build();
    }

    /**
     * initLocation has to run before any found tap, because checkLocationSettings uses
     * settingsClient and locationSettingsRequest.
     */
    private void setUp(View view) {
        showDetail();
        bindDevice(scanResult);
        initLocation();
    }

    /**
     * found is set first so later binds cannot overwrite the congratulation text. Disabling the
     * button keeps a second tap from starting another settings check.
     */
    private void onFoundClicked() {
        found = true;
        resultTextView.setText(context.getString(R.string.txt_congratulation));
        foundButton.setEnabled(false);
        checkLocationSettings();
    }

    private void checkLocationSettings() {
        Task<LocationSettingsResponse> task = settingsClient.checkLocationSettings(locationSettingsRequest);

        task.addOnSuccessListener(getActivity(), new OnSuccessListener<LocationSettingsResponse>() {
            @Override
            public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                // All location settings are satisfied. The client can initialize
                // location requests here.
                requestLocationUpdates();
            }
        });

        task.addOnFailureListener(getActivity(), new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                int statusCode = ((ApiException) e).getStatusCode();
                // Only RESOLUTION_REQUIRED is acted on; any other status code ends here without
                // requesting updates.
                switch (statusCode) {
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:

                        // Show the dialog by calling startResolutionForResult().
                        try {
                            ResolvableApiException resolvable = (ResolvableApiException) e;
                            // The dialog's outcome goes to the host activity with request code
                            // 100. This path does not itself start location updates.
                            resolvable.startResolutionForResult(getActivity(), 100);
                        } catch (IntentSender.SendIntentException sendEx) {
                            // Ignore the error.
                        }
                        break;
                }
            }
        });
    }

    private void bindDevice(ScanResult scanResult) {
        // Binding needs a device and an inflated view, and is skipped while found is set.
        if (scanResult != null && rootView != null && !found) {
            AppUtils.vibrate(context, 1000);
            nameTextView.setText(scanResult.getName());
            progressView.setValue(scanResult.getProgress());

            // For example, a distance of 3.46 gives "3.5 Meter"; the default locale decides the
            // decimal separator.
            distanceTextView.setText(String.format("%.1f Meter", scanResult.getDistance()));
            // A progress of 0 is drawn as 0.1 so the circle never gets exactly zero, while the
            // percent text still reads "0%".
            if (scanResult.getProgress() == 0)
                progressView.setValue(0.1f);
            percentTextView.setText(scanResult.getProgress() + "%");

            // Levels map in reverse: 0 shows txt_lv4 and 4 shows txt_lv0. Any other level keeps
            // the previous text.
            switch (scanResult.getLevel()) {
                case 0:
                    resultTextView.setText(R.string.txt_lv4);
                    break;
                case 1:
                    resultTextView.setText(R.string.txt_lv3);
                    break;
                case 2:
                    resultTextView.setText(R.string.txt_lv2);
                    break;
                case 3:
                    resultTextView.setText(R.string.txt_lv1);
                    break;
                case 4:
                    resultTextView.setText(R.string.txt_lv0);
                    break;
            }
        }
    }

    /**
     * Clearing found lets the next bindDevice draw the panel again.
     */
    public void hideDetail() {
        found = false;
        AppUtils.startAnimation(context, rootView, R.anim.anim_hide_detail);
    }

    /**
     * Only stores the device. It is drawn when the view is created, or by a later refresh or
     * matching updateDevice.
     */
    public void setDevice(ScanResult scanResult) {
        this.scanResult = scanResult;
    }

    public void onClickView(View view) {
        if (view.getId() == R.id.bt_found) {
            onFoundClicked();
        }
    }

    public void requestLocationUpdates() {
        // Callbacks run on the calling thread's looper, which is the main thread when called from
        // the settings success listener.
        fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper());
    }

    /**
     * If no update came since the last call, progress is reset to 0 and redrawn; otherwise only
     * the flag is cleared. For example, update, refresh, refresh keeps the new progress once and
     * then shows 0.
     */
    public void refresh() {
        if (scanResult == null) return;
        if (!newScanResult) {
            scanResult.setProgress(0);
            bindDevice(scanResult);
        } else
            newScanResult = false;
    }

    public void setCallback(final Callback callback) {

    }

    public void showDetail() {
        AppUtils.startAnimation(context, rootView, R.anim.anim_show_detail);
    }

    public void updateDevice(ScanResult scanResult) {
        // Only a result with the same id as the shown device replaces it. Other ids are ignored,
        // as is any update while no device is set.
        if (this.scanResult != null) {
            if (this.scanResult.getId().equals(scanResult.getId())) {

                this.scanResult = scanResult;
                newScanResult = true;
                bindDevice(scanResult);
            }
        }
    }

    public void saveLocation() {
        // Only the first fix after a found tap is written. Clearing scanResult and location and
        // removing updates means later refresh and updateDevice calls do nothing until setDevice
        // is called again.
        if (location != null && scanResult != null) {
            scanResult.setLongitude(location.getLongitude());
            scanResult.setLatitude(location.getLatitude());

            // The fix may arrive after the panel has closed, when getContext() is null.
            ScanDatabase.getInstance(context).update(scanResult);
            scanResult = null;
            location = null;
            fusedLocationClient.removeLocationUpdates(locationCallback);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Views are looked up before setUp, because bindDevice writes to them and checks rootView.
        rootView = inflater.inflate(R.layout.frg_detail, container, false);
        foundButton = rootView.findViewById(R.id.bt_found);
        foundButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickView(view);
            }
        });
        progressView = rootView.findViewById(R.id.cp_detail);
        lnFirework = rootView.findViewById(R.id.ln_firework);
        distanceTextView = rootView.findViewById(R.id.tv_distance);
        resultTextView = rootView.findViewById(R.id.tv_info);
        percentTextView = rootView.findViewById(R.id.tv_percent);
        nameTextView = rootView.findViewById(R.id.tv_title);

        setUp(rootView);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
