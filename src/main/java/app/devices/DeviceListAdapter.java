/*
 * Lists scanned DeviceInfo entries as cards showing a name, a MAC address, an RSSI in dBm and a
 * signal-strength label, and opens MedidorEspecifico with that card's details when it is tapped.
 * The Context is captured in onCreateViewHolder. onBindViewHolder and the click listener then use
 * it to load drawables and start the activity, so a row must be created before any bind runs.
 * Bound data is read by position from the public devices list. The click packs the captured item's
 * fields into a Bundle of strings.
 */
package app.devices;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.model.DeviceInfo;

import monster.cloud.guitarphotoeditor.R;
import monster.cloud.guitarphotoeditor.view.activity.MedidorEspecifico;

public class DeviceListAdapter extends RecyclerView.Adapter<DeviceListAdapter.DeviceListViewHolder> {
    /**
     * The list is public and mutable, so callers can change entries directly; rows only redraw
     * after the adapter is notified.
     */
    public ArrayList<DeviceInfo> devices;
    /**
     * Set from the parent view in onCreateViewHolder; it is null until the first row is created.
     */
    Context context;

    public DeviceListAdapter(ArrayList<DeviceInfo> devices) {
        this.devices = devices;
    }

    @Override
    public int getItemCount() {
        return devices.size();
    }

    @Override
    public DeviceListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.dispositivo_recycler_view, parent, false);
        return new DeviceListViewHolder(row);
    }

    @Override
    public void onBindViewHolder(DeviceListViewHolder holder, final int position) {
        final DeviceInfo device = devices.get(position);
        try{
            holder.nameText.setText("Device: "+devices.get(position).getName());
        }catch (NullPointerException npe){
            holder.nameText.setText("Device: Unknown");
        }

        holder.macText.setText("MAC: "+devices.get(position).getMac());
        // The RSSI is shown as given, so -67 becomes RSSI: -67 dBm.
        holder.rssiText.setText("RSSI: "+devices.get(position).getRssi()+ " dBm");
        // Levels 0 to 5 each pick a label, and all of them set the same icon. Any other level sets
        // neither, so the row keeps whatever text and icon its views already held.
        if (devices.get(position).getSignalLevel() == 0){
            holder.signalText.setText("Signal strength: Unknown");
            holder.signalIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_pair_device_icon));
        }else if (devices.get(position).getSignalLevel() == 1){
            holder.signalText.setText("Signal strength: Excellent");
            holder.signalIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_pair_device_icon));
        }else if (devices.get(position).getSignalLevel() == 2){
            holder.signalText.setText("Signal strength: Very Good");
            holder.signalIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_pair_device_icon));
        }else if (devices.get(position).getSignalLevel() == 3){
            holder.signalText.setText("Signal strength: Good");
            holder.signalIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_pair_device_icon));
        }else if (devices.get(position).getSignalLevel() == 4){
            holder.signalText.setText("Signal strength: Low Coverage");
            holder.signalIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_pair_device_icon));
        }else if (devices.get(position).getSignalLevel() == 5){
            holder.signalText.setText("Signal strength:  ");
            holder.signalIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_pair_device_icon));
        }

        holder.cardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Name, MAC and RSSI are sent as strings, with the RSSI carrying its suffix: -67
                // is sent as -67 dBm.
                Bundle bundle = new Bundle();
                bundle.putString("dispositivo", device.getName());
                bundle.putString("mac", device.getMac());
                bundle.putString("rssi",device.getRssi()+" dBm");
                // The signal extra is the text this row shows for its level.
                bundle.putString("signal",holder.signalText.getText().toString());
                // The activity is started from the context taken from the RecyclerView parent.
                Intent intent = new Intent(context, MedidorEspecifico.class);
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });
    }


    /**
     * The views are looked up once per inflated row and reused across every bind of that row.
     */
    public class DeviceListViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        TextView macText;
        TextView rssiText;
        TextView signalText;
        ImageView signalIcon;
        LinearLayout cardLayout;

        public DeviceListViewHolder(View view) {
            super(view);
            signalIcon = view.findViewById(R.id.imgIntensidadSignal);
            nameText =  view.findViewById(R.id.txtNombreDispositivo);
            macText =  view.findViewById(R.id.txtDireccionMac);
            rssiText =  view.findViewById(R.id.txtRssi);
            signalText =  view.findViewById(R.id.txtIntensidadSignal);
            cardLayout= view.findViewById(R.id.cardClick);
        }
    }
}
