/*
 * Serves as the home screen. onCreate styles the status bar, loads a banner ad into its container,
 * starts a rotating image and a ripple animation, asks the Bluetooth adapter to turn on, and makes
 * six tiles open other screens. Its last step checks the device location settings through Google
 * Play services and, when the user can fix them, shows the system dialog. Each tile builds its own
 * intent, so the tiles share no state except the activity context.
 */
package monster.cloud.guitarphotoeditor.view.activity;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.skyfishjy.library.RippleBackground;

import base.BaseActivity;
import monster.cloud.guitarphotoeditor.ActivityHelper;
import monster.cloud.guitarphotoeditor.R;
import monster.cloud.guitarphotoeditor.monsterCloudUtils.AdLoader;

public class MainActivity extends BaseActivity {

    /**
     * Set to this activity in onCreate and passed to checkLocationSettings as the context for the
     * API client.
     */
    Context context;
    /**
     * Clickable tiles found in onCreate. Each gets one click listener there that starts a single
     * activity.
     */
    LinearLayout pairDeviceLayout,bluetoothInfoLayout,bluetoothStrengthLayout,historyLayout,scanDeviceLayout,howToUseLayout;
    private ImageView laptopTopImage;
    private Animation rotateAnimation;
    private LinearLayout adContainer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStatusBarColor exists only from API 21, so older versions keep the theme's bar. The
        // color is drawn only when FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set and
        // FLAG_TRANSLUCENT_STATUS is cleared.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.statusBarColor));
        }
        setContentView(R.layout.activity_main);

        adContainer=findViewById(R.id.ll_ad_container);
        // The banner goes into the container found on the line above, so setContentView must
        // already have run.
        AdLoader.loadBanner(MainActivity.this,adContainer);

        laptopTopImage = findViewById(R.id.mylaptop_top);
        rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate);
        // Keeps the image at the animation's final transform once it finishes, instead of snapping
        // back.
        rotateAnimation.setFillAfter(true);
        laptopTopImage.startAnimation(rotateAnimation);

        RippleBackground rippleBackground=findViewById(R.id.content);
        rippleBackground.startRippleAnimation();
        context = this;
        // The helper is built for its effect on this activity; the instance itself is not kept.
        new ActivityHelper(this);
        // getDefaultAdapter returns null on hardware without Bluetooth, and then there is nothing
        // to turn on. enable() only requests the change and returns before the radio is on.
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter != null) bluetoothAdapter.enable();

        pairDeviceLayout = findViewById(R.id.llPairDevice);
        historyLayout = findViewById(R.id.llHistory);
        howToUseLayout = findViewById(R.id.llHowtoUse);
        bluetoothInfoLayout = findViewById(R.id.llBluetoothInfo);
        bluetoothStrengthLayout = findViewById(R.id.llBluetoothStrength);
        scanDeviceLayout = findViewById(R.id.btnScanDevice);

        bluetoothInfoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent bluetoothInfoIntent = new Intent(getApplicationContext(), MyBluetoothInfoActivity.class);
                // With FLAG_ACTIVITY_CLEAR_TOP, if this screen already sits in the task, the
                // activities above it are closed and it is reused rather than stacked again. The
                // other tiles do the same, except the how-to-use tile, which starts a new intro
                // screen on every tap.
                bluetoothInfoIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(bluetoothInfoIntent);
            }
        });

        bluetoothStrengthLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent bluetoothStrengthIntent = new Intent(getApplicationContext(), BluetoothStrengthActivity.class);
                bluetoothStrengthIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(bluetoothStrengthIntent);
            }
        });

        pairDeviceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent pairDeviceIntent = new Intent(getApplicationContext(), PairDeviceAct.class);
                pairDeviceIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(pairDeviceIntent);
            }
        });

        howToUseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent howToUseIntent = new Intent(getApplicationContext(), IntroAct.class);
                startActivity(howToUseIntent);
            }
        });

        scanDeviceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent scanIntent = new Intent(getApplicationContext(), ScanAct.class);
                scanIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(scanIntent);
            }
        });

        historyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent historyIntent = new Intent(getApplicationContext(), HistoryAct.class);
                historyIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(historyIntent);
            }
        });

        // Runs last, after the layout and listeners exist, so the settings dialog appears over a
        // ready screen.
        checkLocationSettings(context);
    }




    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Connects a Play services client used for this one check. It asks whether the current
     * settings satisfy a high-accuracy request with a 10000 ms interval and a 5000 ms fastest
     * interval. The answer arrives asynchronously in the callback, which disconnects the client
     * and decides whether to prompt.
     */
    private void checkLocationSettings(Context context){
        GoogleApiClient.Builder apiClientBuilder = new GoogleApiClient.Builder(context);
        apiClientBuilder.addApi(LocationServices.API);
        GoogleApiClient locationServiceApiClient = apiClientBuilder.build();
        locationServiceApiClient.connect();

        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(10000L);
        locationRequest.setFastestInterval(5000L);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(locationRequest);
        // With setAlwaysShow(true), the resolution dialog is offered without a "never" choice.
        builder.setAlwaysShow(true);
        LocationServices.SettingsApi.checkLocationSettings(locationServiceApiClient, builder.build())
                .setResultCallback(new ResultCallback<LocationSettingsResult>() {
                    @Override
                    public void onResult(LocationSettingsResult task) {
                        // The client was connected for this one check only.
                        locationServiceApiClient.disconnect();
                        Status status = task.getStatus();
                        int statusCode = status.getStatusCode();
                        // Status code 0 is SUCCESS: the settings already fit the request, so
                        // nothing is shown.
                        if(statusCode == 0)
                            return;
                        // Ask the user to change the location settings when a resolution is possible
                        switch (statusCode) {
                            // Only RESOLUTION_REQUIRED is acted on. Other codes, such as
                            // SETTINGS_CHANGE_UNAVAILABLE, end here with no prompt.
                            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED: {
                                try{
                                    // Shows the system dialog. The user's choice comes back to
                                    // this activity's onActivityResult with request code 101. If
                                    // the pending intent cannot be sent, the exception is dropped
                                    // and no dialog appears.
                                    status.startResolutionForResult(MainActivity.this, 101);
                                }
                                catch(IntentSender.SendIntentException e){

                                }
                            }
                        }
                    }
                });
    }

}
