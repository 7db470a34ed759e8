/*
 * Feeds fake accelerometer readings through Robolectric's sensor manager to an
 * OrientationDetector, then checks its flat and inverted flags and how often its callback fires.
 * The sensor is added and the detector registered. One reading goes in before any callback exists,
 * and then the tilts are stepped through. The callback counts only changes of state, not readings.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class OrientationDetectorTest {

    private static final float G = SensorManager.GRAVITY_EARTH;

    private final Context context = RuntimeEnvironment.getApplication();
    private final SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
    private final OrientationDetector detector = new OrientationDetector();
    private int changes;

    /** Gravity tilted the given degrees from the screen's normal, towards the device's top. */
    private void tilt(double degrees) {
        // Gravity lies in the y–z plane: 0° gives (0, 0, G) with the screen up, 90° gives (0, G,
        // about 0), and 180° gives (0, about 0, -G) with the screen down.
        double r = Math.toRadians(degrees);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                .setValues(new float[] {0, (float) (G * Math.sin(r)), (float) (G * Math.cos(r))})
                .setTimestamp(System.nanoTime()).build());
    }

    private void assertState(boolean flat, boolean inverted, int changes) {
        assertEquals(flat, detector.isFlat());
        assertEquals(inverted, detector.isInverted());
        assertEquals(changes, this.changes);
    }

    @Test
    public void readingsGiveFlatOrInvertedAndOneCallbackPerChange() {
        // The accelerometer is added before register, so it exists when the detector registers.
        shadowOf(sensors).addSensor(accelerometer);
        detector.register(context);
        tilt(0);
        assertTrue("a reading before the callback is set", detector.isFlat());
        detector.setCallback(() -> changes++);

        tilt(90);
        assertState(false, false, 1);
        // 20° and 5° count as flat and 30° does not, while 160° and 180° both count as inverted. A
        // reading that keeps the state, such as 5° after 20°, fires no callback.
        tilt(20);
        assertState(true, false, 2);
        tilt(5);
        assertState(true, false, 2);
        tilt(30);
        assertState(false, false, 3);
        tilt(180);
        assertState(false, true, 4);
        tilt(160);
        assertState(false, true, 4);
        // Going from inverted straight to flat is one change, not two.
        tilt(0);
        assertState(true, false, 5);

        detector.unregister(context);
        // The detector itself is the listener, so unregister must remove it.
        assertFalse(shadowOf(sensors).hasListener(detector));
    }
}
