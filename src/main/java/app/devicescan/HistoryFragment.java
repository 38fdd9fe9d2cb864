/*
 * Lists every stored scan record from ScanDatabase in a RecyclerView through HistoryDeviceAdapter,
 * with this fragment as the adapter's action listener. A delete removes the record, reads the full
 * list again and hands it to the adapter. A share opens a map at the record's saved latitude and
 * longitude, and an item click does nothing.
 */
package app.devicescan;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.devices.HistoryDeviceAdapter;
import app.scan.ScanResult;
import app.util.AppUtils;
import app.util.ScanDatabase;
import monster.cloud.guitarphotoeditor.R;

public class HistoryFragment extends Fragment implements HistoryDeviceAdapter.HistoryActionListener {

    //view elements
    RecyclerView list;

    //data elements
    private List<ScanResult> records;
    private HistoryDeviceAdapter adapter;

    /**
     * The listener must be set on the new adapter before it is attached, so delete and share
     * actions reach this fragment.
     */
    private void setupList() {
        adapter = new HistoryDeviceAdapter(getContext(), records);
        adapter.setListener(this);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        list.setAdapter(adapter);
    }

    //load the scan records
    private void loadHistory(View view) {
        // Records are read once when the view is created. Later changes show up only through the
        // reload in onDelete.
        records = ScanDatabase.getInstance(getActivity()).getAll();
        setupList();
    }

    @Override
    public void onItemClick(ScanResult device) {
    }

    @Override
    public void onDelete(ScanResult device) {
        // The whole list is fetched again after the delete instead of removing one entry, so the
        // adapter matches what the database holds.
        ScanDatabase.getInstance(getContext()).delete(device);
        records = ScanDatabase.getInstance(getContext()).getAll();
        adapter.setDevices(records);
    }

    @Override
    public void onShare(ScanResult device) {
        AppUtils.openMap(getContext(), device.getLatitude(), device.getLongitude());
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frg_history, container, false);

        list = rootView.findViewById(R.id.rc_devices);

        loadHistory(rootView);
        return rootView;
    }
}
