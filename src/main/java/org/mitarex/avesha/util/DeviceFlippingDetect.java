/*
 * Reads the accelerometer's Z axis and reports to a listener whether the device lies face down or
 * has turned face up. start registers the sensor listener once, and stop unregisters it and drops
 * the listener. With trackState, a callback fires only when the state changes; without it, every
 * qualifying reading fires. When the device has no accelerometer, both start and stop do nothing.
 */
package org.mitarex.avesha.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.List;

public final class DeviceFlippingDetect {

    @SuppressWarnings("unused")
    private static final String TAG = "DeviceFlippingDetect";

    public enum State {
        FaceUp,
        FaceDown
    }

    public interface FlipListener {

        /**
         * Called when user looks at device display
         */
        void onFaceUp();

        /**
         * Called when display on device are hidden
         */
        void onFaceDown();

    }

    private final Context appContext;
    private final SensorManager sensorManager;
    private final Sensor sensor;

    private boolean trackState;
    /**
     * Starts as null, so the first qualifying reading with tracking always fires. stop does not
     * reset it, so after a restart a reading that matches the last state stays silent.
     */
    private State state;
    private boolean listening;
    private FlipListener listener;

    public DeviceFlippingDetect(Context context) {
        appContext = context.getApplicationContext();
        sensorManager = (SensorManager) appContext.getSystemService(Context.SENSOR_SERVICE);
        List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
        // Uses the first accelerometer found. The field is null when there is none, which is what
        // the guards in start and stop check.
        sensor = sensors.size() > 0 ? sensors.get(0) : null;
    }

    private SensorEventListener sensorListener = new SensorEventListener() {
        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
            /* nop */
        }

        @Override
        public void onSensorChanged(SensorEvent e) {
            // Readings that arrive while no listener is set are ignored.
            if (listener == null)
                return;

            // values[2] is acceleration along the axis out of the screen in m/s². Lying face up it
            // reads about +9.8, and face down about -9.8.
            float z = e.values[2];

            // Face down requires nearly flat, screen-down readings. Readings between -8.5 and -1
            // (for example -5 while tilted) fire nothing and leave the state unchanged. With
            // tracking, the readings -9.6 then -9.7 fire onFaceDown only once.
            if (z < -8.5f) {
                if (!trackState) {
                    listener.onFaceDown();
                    return;
                }
                if (state == State.FaceDown)
                    return;
                listener.onFaceDown();
                state = State.FaceDown;
            } else if (z > -1f) {
                if (!trackState) {
                    listener.onFaceUp();
                    return;
                }
                if (state == State.FaceUp)
                    return;
                listener.onFaceUp();
                state = State.FaceUp;
            }
        }
    };

    public void stop() {
        if (sensor == null)
            return;

        // Clearing the listener lets a later start() install a new one.
        if (listening) {
            sensorManager.unregisterListener(sensorListener);
            listening = false;
            listener = null;
        }
    }

    public void start(FlipListener listener, boolean trackState) {
        if (sensor == null)
            return;

        // A start() while already listening is ignored, including its new listener and trackState,
        // until stop() is called.
        if (!listening) {
            sensorManager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
            listening = true;
            this.listener = listener;
            this.trackState = trackState;
        }
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            if (listening)
                stop();
        } finally {
            super.finalize();
        }
    }

}
