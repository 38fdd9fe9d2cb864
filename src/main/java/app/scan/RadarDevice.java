/*
 * Pairs a ScanResult with the view that draws it on the radar and a target spot. A caller sets the
 * view and x, y, and animate then moves the view there. update swaps in a newer result for the
 * same dot without touching its view or spot.
 */
package app.scan;

import android.view.View;

/**
 * A scan result on the radar: its view and the spot the view moves to.
 */
public class RadarDevice {

    private ScanResult scanResult;
    private View view;
    private int x;
    private int y;

    public RadarDevice(ScanResult scanResult) {
        this.scanResult = scanResult;
    }

    public void update(ScanResult scanResult) {
        this.scanResult = scanResult;
    }

    /** Moves the view to x, y. */
    public void animate() {
        // setView must come first. The move takes 300 ms, and x and y are the view's position
        // within its parent.
        view.animate().x(x).y(y).setDuration(300).start();
    }

    public ScanResult getScanResult() {
        return scanResult;
    }

    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }
}
