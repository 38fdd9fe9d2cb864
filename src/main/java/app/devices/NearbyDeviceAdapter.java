/*
 * Shows live nearby ScanResult rows with a name, a distance, a type icon and a signal icon whose
 * drawable level follows the result's signal level. Row taps are reported through a
 * DeviceClickListener. An out-of-range result overrides the normal display with signal level 0, a
 * distance of > 35m and the time since its last update; an in-range result reads Just Now.
 * setDevices replaces the list and redraws, and a listener must be set before a row is tapped.
 */
package app.devices;

import android.content.Context;
import android.graphics.drawable.Drawable;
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

/**
 * Adapter for nearby device list items.
 */
public class NearbyDeviceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<ScanResult> devices;
    private Context context;

    public NearbyDeviceAdapter(Context context, List<ScanResult> devices) {
        this.context = context;
        this.devices = devices;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can exist before the first scan result
        // arrives.
        return devices == null ? 0 : devices.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Rows are inflated with the constructor's context rather than the parent's.
        View view = LayoutInflater.from(context).inflate(R.layout.item_device, parent, false);
        return new NearbyViewHolder(view);
    }

    public void setListener(DeviceClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ScanResult result = devices.get(position);
        NearbyViewHolder viewHolder = (NearbyViewHolder) holder;
        viewHolder.deviceName.setText("" + result.getName());
        viewHolder.distanceText.setText(String.format("%.1f meter", result.getDistance()));
        // The level is set on the drawable the layout placed in cellIcon, so the layout has to
        // supply a drawable for that view.
        Drawable drawable = viewHolder.cellIcon.getDrawable();
        // The live level is set first so that the out-of-range branch below can reset it to 0.
        drawable.setLevel(result.getSignalLevel());
        viewHolder.deviceIcon.setImageResource(result.getIconResId());
        if (!result.isInRange()) {
            drawable.setLevel(0);
            // This replaces the distance text set above.
            viewHolder.distanceText.setText("> 35m");
            viewHolder.timeText.setText(TimeUtils.formatElapsed(System.currentTimeMillis() - result.getLastUpdateTime()) + " ago");
        } else {
            viewHolder.timeText.setText("Just Now");
        }
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is read at click time, so it must be set by then.
                listener.onItemClick(result);
            }
        });
    }

    /**
     * The list is replaced by reference and every row redraws; null shows an empty list.
     */
    public void setDevices(List<ScanResult> devices) {
        this.devices = devices;
        notifyDataSetChanged();
    }

    public class NearbyViewHolder extends RecyclerView.ViewHolder {
        ImageView cellIcon;
        ImageView deviceIcon;
        TextView deviceName;
        TextView distanceText;
        TextView timeText;
        public NearbyViewHolder(View view) {
            super(view);
            cellIcon = view.findViewById(R.id.iv_cell);
            deviceIcon = view.findViewById(R.id.iv_devices);
            deviceName = view.findViewById(R.id.tv_device);
            distanceText = view.findViewById(R.id.tv_distance);
            timeText = view.findViewById(R.id.tv_time);
        }
    }

    /**
     * Public, so it can also be assigned directly instead of through setListener.
     */
    public DeviceClickListener listener;

    public interface DeviceClickListener {
        void onItemClick(ScanResult scanResult);

    }
}
