package app.devicescan;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import app.camera.CameraScanner;
import app.devices.NearbyDeviceAdapter;
import app.scan.RadarDevice;
import app.scan.ScanResult;
import monster.cloud.guitarphotoeditor.R;

/**
 * Radar that places each scan result at a random spot in a band chosen by its distance. It passes
 * a tapped device's result to the listener.
 */
public class RadarFragment extends Fragment {

    //list to save detector icon
    public static List<RadarDevice> devices;

    //save the reference of click listener
    public NearbyDeviceAdapter.DeviceClickListener listener;

    //temporary variable using inside this fragment
    public int touchX;
    public int touchY;
    public Handler handler;
    public int index;

    //store the random colors
    private static final int[] colors = new int[]
            {
                    Color.parseColor("#6F5BAC"), Color.parseColor("#F6227C"),
                    Color.parseColor("#CACC7B"), Color.parseColor("#601687"),
                    Color.parseColor("#967740"), Color.parseColor("#920944"),
                    Color.parseColor("#1A75E9"), Color.parseColor("#2C599C"),
                    Color.parseColor("#6A8638"), Color.parseColor("#BB85B6"),
                    Color.parseColor("#72E6AD"), Color.parseColor("#471519")

            };

    //view components
    FrameLayout radarFrame;
    private View rootView;

    //box bound
    private int screenWidth;
    private int screenHeight;

    private CameraScanner scanner;

    /**
     * constructor
     */
    public RadarFragment() {
    }

    /**
     * scanner and handler are set only here. loadDevices and refreshTask need both.
     */
    public RadarFragment(CameraScanner scanner) {
        this.scanner = scanner;
        devices = new ArrayList<>();
        handler = new Handler();
    }

    /**
     * Find the device with the same id as {@code scanResult} in the list of devices.
     *
     * @return -1 if don't find.
     */
    private int indexOfDevice(ScanResult scanResult) {
        for (int i = 0; i < devices.size(); i++) {
            if (scanResult.getId().equals(devices.get(i).getScanResult().getId())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Setting up the Radar
     */
    private void setupRadar() {

        refresh();

        radarFrame.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only ACTION_UP is handled, in the frame's own coordinates, where the items are
                // placed. The listener always returns false.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    touchY = (int) event.getY();
                    touchX = (int) event.getX();

                    RadarDevice device = findDeviceAt(touchX, touchY);
                    if (device == null) return false;

                    listener.onItemClick(device.getScanResult());
                }
                return false;
            }
        });
    }

    //place a device in a random location
    private void placeDevice(RadarDevice device) {
        // 150 is taken off so a 150-pixel item placed at a random position stays inside the frame.
        // This matches the item size in showDevice and the hit box in findDeviceAt. The frame has
        // its size only once laid out, so it is read here. With a width of 1080, x falls in 0..929.
        screenWidth = radarFrame.getWidth() - 150;
        screenHeight = radarFrame.getHeight() - 150;

        // Under 10 goes to the bottom third, 10 up to 20 to the middle third, and the rest to the
        // top third. With screenHeight 1800, y ranges are 1200..1799, 600..1199 and 0..599.
        if (device.getScanResult().getDistance() < 10) {
            device.setX(new Random().nextInt(screenWidth));
            device.setY(2 * screenHeight / 3 + new Random().nextInt(screenHeight / 3));
        } else if (device.getScanResult().getDistance() < 20) {
            device.setX(new Random().nextInt(screenWidth));
            device.setY(screenHeight / 3 + new Random().nextInt(screenHeight / 3));
        } else {
            device.setX(new Random().nextInt(screenWidth));
            device.setY(new Random().nextInt(screenHeight / 3));
        }
    }

    /**
     * show a device on the radar, creating its view on first use
     */
    public void showDevice(RadarDevice device) {
        // The view is inflated once per device and reused. Its colour is picked only at creation,
        // while the texts and position change on every call.
        if (device.getView() == null) {
            View view = View.inflate(getContext(), R.layout.item_detector, null);
            view.setBackgroundTintList(ColorStateList.valueOf(colors[new Random().nextInt(colors.length)]));
            view.setLayoutParams(new FrameLayout.LayoutParams(150, 150));
            device.setView(view);
            radarFrame.addView(device.getView());
        }
        TextView name = device.getView().findViewById(R.id.tv_device);
        name.setText(device.getScanResult().getName());
        TextView distance = device.getView().findViewById(R.id.tv_distance);
        distance.setText(String.format("%.1f m", device.getScanResult().getDistance()));

        //random the position
        placeDevice(device);

        //start the animation
        device.animate();
    }


    /**
     * Returns the first device whose 150 px item, from its stored x and y as the top-left corner,
     * holds the point, so with overlaps the earlier list entry wins. Returns null when none does.
     */
    public RadarDevice findDeviceAt(float x, float y) {
        for (RadarDevice device : devices) {
            if (x >= device.getX() && x <= device.getX() + 150) {
                if (y >= device.getY() && y <= device.getY() + 150) {
                    return device;
                }
            }
        }

        return null;
    }

    /**
     * Shows one device every 100 ms. Past the end of the list, get throws and index goes back to
     * 0, which ends the chain until startRefresh posts again. Any exception from showDevice ends
     * it the same way.
     */
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            try {
                showDevice(devices.get(index));
                index++;
                handler.postDelayed(this, 100);
            } catch (Exception ex) {
                index = 0;
            }
        }
    };

    /**
     * Dropping the view references makes showDevice inflate fresh ones into the next layout.
     * Removing the task stops the chain.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        for (RadarDevice device : devices)
            device.setView(null);
        handler.removeCallbacks(refreshTask);
    }

    public void refresh() {
        loadDevices();
    }


    /**
     * Merges scanner results by id: known ids are updated and new ones are appended, but none are
     * removed. Every call posts another refreshTask.
     */
    public void loadDevices() {
        for (int i = 0; i < scanner.getScanResults().size(); i++) {
            ScanResult scanResult = scanner.getScanResults().get(i);
            int index = indexOfDevice(scanResult);
            if (index != -1) {
                devices.get(index).update(scanResult);
            } else
                devices.add(new RadarDevice(scanResult));

        }
        startRefresh();
    }

    public void setListener(NearbyDeviceAdapter.DeviceClickListener listener) {
        this.listener = listener;
    }

    public void startRefresh() {
        handler.postDelayed(refreshTask, 100);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frg_detector, container, false);
        radarFrame = rootView.findViewById(R.id.fr_content);
        setupRadar();
        return rootView;
    }

}
