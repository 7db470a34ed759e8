/*
 * Turns raw accelerometer readings into two booleans, face-up and face-down, by comparing the
 * angle between gravity and the screen normal with a fixed threshold. The caller registers with a
 * context, sets a callback, and reads isFlat or isInverted when notified. Unregister takes the
 * same listener off the sensor manager. The only state is the two flags, and the callback fires
 * only when one of them changes.
 */
package unnamed;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Watches the accelerometer and tells whether the device lies screen up (flat) or screen down
 * (inverted), within LEVEL_DEGREES of level. The callback runs each time either state changes.
 */
public class OrientationDetector implements SensorEventListener {

    public interface Callback {
        void onChanged();
    }

    private static final double LEVEL_DEGREES = 25;
    /**
     * This is computed once. cos 25° ≈ 0.906, so a reading counts as level when z is at least
     * about 90.6% of the total acceleration.
     */
    private static final double LEVEL_COS = Math.cos(Math.toRadians(LEVEL_DEGREES));

    private Callback callback;
    private boolean flat;
    private boolean inverted;

    public void register(Context context) {
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // On a device without an accelerometer nothing is registered, so both flags stay false and
        // the callback never fires.
        if (accelerometer != null) {
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    public void unregister(Context context) {
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        sensorManager.unregisterListener(this);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public boolean isFlat() {
        return flat;
    }

    public boolean isInverted() {
        return inverted;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        // Dividing by the norm makes the test depend on direction only, not on how hard the device
        // is shaken. Example: (0, 0.5, 9.81) gives norm ≈ 9.823 and cos ≈ 0.9987, which counts as
        // flat.
        double norm = Math.sqrt(x * x + y * y + z * z);
        // The cosine of the angle between gravity and the screen's normal.
        double cos = norm > 0 ? z / norm : 0;
        boolean nowFlat = cos >= LEVEL_COS;
        // Between the thresholds, for instance a device on its edge with cos 0, both flags are
        // false. They can never both be true, because LEVEL_COS is positive.
        boolean nowInverted = cos <= -LEVEL_COS;
        // Only a change in either flag notifies, so a device lying still produces no repeated
        // callbacks.
        if (nowFlat != flat || nowInverted != inverted) {
            flat = nowFlat;
            inverted = nowInverted;
            if (callback != null) {
                callback.onChanged();
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
