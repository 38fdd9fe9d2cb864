/*
 * Shows saved ScanResult history rows with a name, a distance to one decimal place, and how long
 * ago the device was first and last seen. Row actions are forwarded to a HistoryActionListener.
 * setDevices swaps the whole list and redraws every row, and a null list gives zero rows. Each
 * bind attaches three click listeners (share, delete and the row itself), and each passes that
 * row's ScanResult to the listener, so setListener has to be called before any row is tapped.
 */
package app.devices;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.scan.ScanResult;

import app.util.TimeUtils;

import monster.cloud.guitarphotoeditor.R;

public class HistoryDeviceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<ScanResult> devices;
    private Context context;
    public HistoryActionListener listener;
    public HistoryDeviceAdapter(Context context, List<ScanResult> devices) {
        this.context = context;
        this.devices = devices;
    }

    /**
     * The adapter never removes or changes items itself, so for a deletion to show, the onDelete
     * handler has to hand over a new list through setDevices or otherwise notify the adapter.
     */
    public interface HistoryActionListener {
        void onDelete(ScanResult scanResult);
        void onShare(ScanResult scanResult);
        void onItemClick(ScanResult scanResult);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be built before data arrives.
        return devices == null ? 0 : devices.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Rows are inflated with the constructor's context rather than the parent's.
        View view = LayoutInflater.from(context).inflate(R.layout.item_history_device, parent, false);
        return new HistoryViewHolder(view);
    }

    public void setListener(HistoryActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ScanResult scanResult = devices.get(position);
        HistoryViewHolder viewHolder = (HistoryViewHolder) holder;
        viewHolder.deviceName.setText("" + scanResult.getName());
        // Shows one decimal place, so 3.456 becomes 3.5; String.format uses the default locale, so
        // the decimal separator follows the device's locale.
        viewHolder.distanceText.setText(String.format("%.1f Metter", scanResult.getDistance()));
        // Both values are durations measured back from now at bind time, so they change only when
        // the row is rebound.
        viewHolder.firstTimeText.setText(TimeUtils.formatElapsed(System.currentTimeMillis() - scanResult.getFirstSeenTime()));
        viewHolder.lastTimeText.setText(TimeUtils.formatElapsed(System.currentTimeMillis() - scanResult.getLastSeenTime()));
        // The listener field is read when a click happens, not when the row is bound, so a
        // listener set after binding still takes effect.
        viewHolder.shareIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onShare(scanResult);
            }
        });
        viewHolder.deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onDelete(scanResult);
            }
        });
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onItemClick(scanResult);
            }
        });
    }

    /**
     * The given list replaces the old one by reference and every row redraws; passing null shows
     * nothing.
     */
    public void setDevices(List<ScanResult> devices) {
        this.devices = devices;
        notifyDataSetChanged();
    }

    public class HistoryViewHolder extends RecyclerView.ViewHolder {
        ImageView deleteIcon;
        ImageView shareIcon;
        TextView deviceName;
        TextView distanceText;
        TextView firstTimeText;
        TextView lastTimeText;
        public HistoryViewHolder(View view) {
            super(view);
            deleteIcon = view.findViewById(R.id.iv_delete);
            shareIcon = view.findViewById(R.id.iv_share);
            deviceName = view.findViewById(R.id.tv_device);
            distanceText = view.findViewById(R.id.tv_distance);
            firstTimeText = view.findViewById(R.id.tv_first_time);
            lastTimeText = view.findViewById(R.id.tv_last_time);
        }
    }
}
