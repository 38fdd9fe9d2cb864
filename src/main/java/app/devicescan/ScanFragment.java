/*
 * Shows the scanner's results in a list with a ripple animation and a device count. bindScanner
 * has to be called before the view is created, because initLayout attaches the adapter it builds.
 * addDevice records ids seen in this round in foundDevices. resetScan clears the found state of
 * results not seen this round, empties that record and, 5 s later, asks the radar to refresh.
 */
package app.devicescan;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.skyfishjy.library.RippleBackground;

import java.util.ArrayList;
import java.util.List;

import app.camera.CameraScanner;
import app.devices.NearbyDeviceAdapter;
import app.scan.ScanResult;
import monster.cloud.guitarphotoeditor.R;

public class ScanFragment extends Fragment {

    // region interface
    public interface Refreshable {
        /**
         * Called on the radar by resetScan five seconds after a reset.
         */
        void refresh();
    }
    // endregion

    private Context context;
    //view components
    LinearLayout lnScan;
    RecyclerView deviceList;
    RelativeLayout header;
    TextView deviceCountText;

    //data
    private List<ScanResult> foundDevices;
    private NearbyDeviceAdapter adapter;
    private CameraScanner scanner;
    public Refreshable radarFragment;
    private View rootView;

    /**
     * The stored context is used for the adapter and layout manager in place of the fragment's own
     * context.
     */
    public ScanFragment(Context context) {
        this.context = context;
    }

    /**
     * foundDevices starts empty each time the view is created; adapter is the one built in
     * bindScanner.
     */
    private void initLayout(View view) {
        foundDevices = new ArrayList<>();
        deviceList.setLayoutManager(new LinearLayoutManager(context));
        deviceList.setAdapter(adapter);
    }

    /**
     * Matches by id only, so a different ScanResult object with the same id counts as contained.
     */
    private boolean containsDevice(ScanResult scanResult) {
        for (ScanResult result : this.foundDevices) {
            if (result.getId().equals(scanResult.getId()))
                return true;
        }
        return false;
    }

    public void onScanStart() {
    }

    /**
     * Only results that are marked found but were not added this round are reset: found is
     * cleared, the found time set to now and progress set to 0. Results seen this round keep their
     * state.
     */
    public void resetScan() {
        for (int index = 0; index < scanner.getScanResults().size(); index++) {
            ScanResult scanResult = scanner.getScanResults().get(index);
            if (!containsDevice(scanResult)) {
                if (scanResult.isFound()) {
                    scanResult.setFound(false);
                    scanResult.setFoundTime(System.currentTimeMillis());
                    scanResult.setProgress(0);
                }
            }
        }
        adapter.setDevices(scanner.getScanResults());
        foundDevices.clear();

        // setRadarFragment must have been called before this runs; the Handler posts on the
        // current thread's looper.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                radarFragment.refresh();
            }
        }, 5000);
    }

    public void setRadarFragment(Refreshable fragment) {
        this.radarFragment = fragment;
    }

    /**
     * The adapter shares the scanner's result list, so later setDevices calls pass that same list.
     */
    public void bindScanner(CameraScanner scanner, NearbyDeviceAdapter.DeviceClickListener listener) {
        this.scanner = scanner;
        this.adapter = new NearbyDeviceAdapter(context, scanner.getScanResults());
        this.adapter.setListener(listener);
    }


    public void onScanStop() {
    }


    public void addDevice(ScanResult scanResult) {

        foundDevices.add(scanResult);
        // The count uses all of the scanner's results, not foundDevices; for example, three
        // results give "3 Devices found" even if only one was added this round.
        deviceCountText.setText(scanner.getScanResults().size() + " Devices found");

        adapter.setDevices(scanner.getScanResults());
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frg_scaner, container, false);
        lnScan = rootView.findViewById(R.id.ll_scan);
        deviceList = rootView.findViewById(R.id.rc_devices);
        header = rootView.findViewById(R.id.rl_header);
        deviceCountText = rootView.findViewById(R.id.tv_num_device);

        RippleBackground rippleBackground = rootView.findViewById(R.id.content);
        rippleBackground.startRippleAnimation();

        initLayout(rootView);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
