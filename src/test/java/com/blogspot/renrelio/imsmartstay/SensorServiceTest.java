/*
 * Runs SensorService under Robolectric and feeds it fake accelerometer readings to check when it
 * locks the device. start stores position and delay, then creates and starts the service, and lay
 * sends one reading to every listener. The delayed lock runs on a timer thread, which the tests
 * read by reflection; awaitTimer joins it and then flushes the main looper that it posts to.
 * Custom shadows replace the ringtone, cameras, bitmaps and the face detector, so each path,
 * failures included, can be driven. Lock state is read from the shadow keyguard.
 */
package com.blogspot.renrelio.imsmartstay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.FaceDetector;
import android.media.Ringtone;
import android.net.Uri;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Vibrator;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLegacyBitmap;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.Buffer;
import java.nio.ByteBuffer;

/** The screen-off service's jobs, with the service created as the system creates it. */
@RunWith(RobolectricTestRunner.class)
public class SensorServiceTest {

    /**
     * Standard gravity, about 9.81, used as the single axis value of a device lying still.
     */
    private static final float G = SensorManager.GRAVITY_EARTH;

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    private SensorManager sensors;
    private Sensor accelerometer;
    private ServiceController<SensorService> controller;
    private SensorService service;

    @Before
    public void addAccelerometer() {
        sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // Robolectric has no sensors by default, so each test adds an accelerometer before the
        // service looks for one.
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
    }

    private void start(String position, String delay) {
        prefs.edit().putString("position", position).putString("delay", delay).commit();
        // The service is built with an explicit intent and started with start id 1, as after a
        // startService call.
        controller = Robolectric.buildService(SensorService.class, new Intent(app, SensorService.class));
        service = controller.create().startCommand(0, 1).get();
    }

    private void lay(float x, float y, float z) {
        // Delivers the reading synchronously to the listeners registered on the shadow manager.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                .setValues(new float[] {x, y, z}).setTimestamp(System.nanoTime()).build());
    }

    private KeyguardManager keyguard() {
        return (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);
    }

    private boolean locked() {
        return keyguard().isKeyguardLocked();
    }

    private Object field(String name) {
        // Reads a private field of the running service by name; if the name does not exist, the
        // lookup fails and is rethrown as an AssertionError.
        try {
            Field field = SensorService.class.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(service);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private Thread timer() {
        return (Thread) field("timerThread");
    }

    /** Waits for the timer thread to end, then runs what it posted to the main thread. */
    private void awaitTimer() throws Exception {
        Thread timer = timer();
        // The five-second cap turns a timer that never ends into a failed assertion rather than a
        // stuck test.
        timer.join(5000);
        assertFalse("the timer ended", timer.isAlive());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Notification notice() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Looks the notice up by the id the service posts it under; the result is null once the
        // notice is cancelled.
        return shadowOf(nm).getNotification(710523);
    }

    /** Lays the device down and waits for the timer that this arms. */
    private void lockAt(float x, float y, float z) throws Exception {
        lay(x, y, z);
        awaitTimer();
    }

    @Test
    public void laidDownLocksInTheChosenPosition() throws Exception {
        String[] positions = {"1", "2", "3"};
        // The table is indexed [position][flat, face down]: position 1 locks only face down, 2
        // only flat, and 3 in both.
        boolean[][] locks = {{false, true}, {true, false}, {true, true}};
        for (int p = 0; p < positions.length; p++) {
            for (int down = 0; down < 2; down++) {
                // The keyguard is reset every round, because a lock left from the previous round
                // would otherwise satisfy the assertion.
                shadowOf(keyguard()).setKeyguardLocked(false);
                start(positions[p], "0");
                // A small y component keeps the reading off the exact axis; the sign of z picks
                // flat or face down.
                lay(0, 0.5f, down == 1 ? -G : G);
                // The timer field can be null here, so the join happens only when a timer exists.
                if (timer() != null) {
                    awaitTimer();
                }
                assertEquals("position " + positions[p] + (down == 1 ? " face down" : " flat"), locks[p][down], locked());
            }
        }
        // These checks apply to the last service created: it stopped itself and took its listener
        // off the sensor manager.
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertFalse("stops listening", shadowOf(sensors).hasListener((SensorEventListener) field("monitor")));
    }

    @Test
    @Config(shadows = PlayedRingtone.class)
    public void lockVibratesPlaysAndReleasesTheWakeLock() throws Exception {
        Uri tone = Uri.parse("content://media/internal/audio/media/7");
        // Registering media info for the uri lets the shadow media player accept it as a data
        // source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, tone), new ShadowMediaPlayer.MediaInfo());
        prefs.edit().putBoolean("sound", true).putString("sound_kind", tone.toString()).commit();
        // Position 2 with delay 1 arms a countdown, during which the notice shows the gotosleep
        // text and nothing is locked yet.
        start("2", "1");
        // The service takes a wake lock at start and must hold it until the lock happens.
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(wakeLock.isHeld());
        lay(0, 0, G);
        assertEquals(app.getString(R.string.gotosleep),
                notice().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertFalse("not before the delay", locked());
        awaitTimer();
        assertTrue(locked());
        assertNull(notice());
        assertFalse(wakeLock.isHeld());
        // The lock comes with a 50 ms vibration.
        assertEquals(50, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        assertTrue(PlayedRingtone.played);
    }

    /** Records that the ringtone was played. */
    @Implements(Ringtone.class)
    public static class PlayedRingtone {
        /**
         * Static, because the test has no handle on the shadow instance.
         */
        static boolean played;

        @Implementation
        protected void play() {
            played = true;
        }
    }

    @Test
    public void pickedUpInTimeCancels() throws Exception {
        start("2", "1");
        // Laying the device flat arms the timer; a reading along x before the delay ends must
        // cancel it.
        lay(0, 0, G);
        Thread timer = timer();
        // With all of gravity along x the screen stands on its edge, neither flat nor face down.
        lay(G, 0, 0);
        timer.join(5000);
        assertFalse(timer.isAlive());
        assertFalse(locked());
        assertNull(notice());
        // Cancelling leaves the service running, ready for the next time the device is laid down.
        assertFalse(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void keyguardUpOrStartOffStopsTheService() {
        // Restricted input mode stands for a keyguard that is already up, so the service stops
        // instead of arming a timer.
        shadowOf(keyguard()).setinRestrictedInputMode(true);
        start("2", "0");
        lay(0, 0, G);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertNull(timer());

        // With "start" off, the service stops itself at start, before any sensor reading arrives.
        prefs.edit().putBoolean("start", false).commit();
        start("2", "0");
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void stoppingReleasesTheWakeLockAndCancelsTheTimer() throws Exception {
        start("2", "1");
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(wakeLock.isHeld());
        lay(0, 0, G);
        Thread timer = timer();
        // Destroying the service mid-countdown must release the wake lock, drop every sensor
        // listener and leave the timer unable to lock.
        controller.destroy();
        assertFalse(wakeLock.isHeld());
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
        timer.join(5000);
        assertFalse("no lock after the service is gone", locked());
    }

    @Test
    @Config(shadows = BusyCamera.class)
    public void cameraInUseShowsNoticeAndDoesNotLock() throws Exception {
        // Opening the camera fails here; the service reports it in a toast and leaves the device
        // unlocked.
        start("2", "0");
        lockAt(0, 0, G);
        assertFalse(locked());
        assertEquals(app.getString(R.string.camera_inuse), ShadowToast.getTextOfLatestToast());
    }

    /** A camera that another app holds. */
    @Implements(Camera.class)
    public static class BusyCamera extends ShadowCamera {
        @Implementation
        protected static Camera open() {
            // Throwing from open stands for a camera that another app holds.
            throw new RuntimeException("Fail to connect to camera service");
        }
    }


    /**
     * Robolectric's bitmaps copy only 4-byte pixels from a buffer; this one also reads the RGB_565
     * pixels that decodeNv21 writes.
     */
    @Implements(Bitmap.class)
    public static class Rgb565Bitmap extends ShadowLegacyBitmap {
        @Implementation
        @Override
        protected void copyPixelsFromBuffer(Buffer buffer) {
            ByteBuffer bytes = (ByteBuffer) buffer;
            for (int y = 0; y < getHeight(); y++) {
                for (int x = 0; x < getWidth(); x++) {
                    // Each pixel is two bytes, low byte first, and the 5-6-5 fields are shifted up
                    // to 8 bits. Example: 0xF800 gives red 31 << 3 = 248, green 0, blue 0.
                    int pixel = (bytes.get() & 0xff) | (bytes.get() & 0xff) << 8;
                    setPixel(x, y, Color.rgb((pixel >> 11) << 3, (pixel >> 5 & 0x3f) << 2, (pixel & 0x1f) << 3));
                }
            }
        }
    }

    /** Lays the device flat with the face check on, a back camera and, if asked, a front one. */
    private Camera faceCheck(boolean withFront) throws Exception {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Camera 0 faces back; when withFront is set, camera 1 faces front.
        ShadowCamera.addCameraInfo(0, back);
        if (withFront) {
            Camera.CameraInfo front = new Camera.CameraInfo();
            front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
            ShadowCamera.addCameraInfo(1, front);
        }
        prefs.edit().putBoolean("face", true).commit();
        start("2", "0");
        lockAt(0, 0, G);
        // Returns the camera the service opened, read from its private field.
        return (Camera) field("camera");
    }

    /** Sends n preview frames of one red colour (Y 82, V 240, U 90). */
    private void preview(Camera camera, int n) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // An NV21 frame holds a full-size Y plane followed by interleaved V and U at quarter
        // resolution, so it takes width*height*3/2 bytes; for example, 640x480 gives 460800.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        for (int i = 0; i < frame.length; i++) {
            // Every byte in the Y plane gets 82. After it, even indices get 240 and odd ones 90,
            // so each pair is V then U, as NV21 orders them.
            frame[i] = (byte) (i < size.width * size.height ? 82 : i % 2 == 0 ? 240 : 90);
        }
        for (int i = 0; i < n; i++) {
            shadowOf(camera).invokePreviewCallback(frame);
        }
        // Flushes the main looper so work posted from the preview callbacks runs before the
        // assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    @Config(shadows = Rgb565Bitmap.class)
    public void faceCheckWithoutFaceLocksAtTheTwelfthFrame() throws Exception {
        Camera camera = faceCheck(true);
        // Camera 1, the front one, is opened rather than camera 0.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertEquals(ImageFormat.NV21, camera.getParameters().getPreviewFormat());
        assertTrue(shadowOf(camera).isPreviewing());
        // Eleven frames without a face leave the screen on. The twelfth ends the check, releases
        // the camera and locks the device.
        preview(camera, 11);
        assertFalse(locked());
        preview(camera, 1);
        assertTrue(shadowOf(camera).isReleased());
        assertTrue(locked());
    }

    @Test
    @Config(shadows = {Rgb565Bitmap.class, FaceWhenTurned.class})
    public void faceFoundKeepsTheScreenOn() throws Exception {
        // Under FaceWhenTurned the second search succeeds, so no lock follows and a face_found
        // toast appears.
        preview(faceCheck(true), 12);
        assertFalse(locked());
        assertEquals(app.getString(R.string.face_found), ShadowToast.getTextOfLatestToast());
        // The first search, on the frame as decoded, fails; the second, on the bitmap turned 90
        // degrees, matches.
        assertEquals("found on the frame turned 90 degrees", 2, FaceWhenTurned.searches);
        // The first searched bitmap is sampled at (320, 240) to confirm that decoding NV21 to RGB
        // gave red.
        int pixel = FaceWhenTurned.first.getPixel(320, 240);
        assertTrue("the frame decodes to red", Color.red(pixel) > 200 && Color.green(pixel) < 40 && Color.blue(pixel) < 40);
    }

    /** Finds a face only in a portrait bitmap of the detector's own size. */
    @Implements(FaceDetector.class)
    public static class FaceWhenTurned {
        static int searches;
        static Bitmap first;
        private int width;
        private int height;

        /**
         * Keeps the detector's size so findFaces can compare it with each bitmap.
         */
        @Implementation
        protected void __constructor__(int width, int height, int maxFaces) {
            this.width = width;
            this.height = height;
        }

        @Implementation
        protected int findFaces(Bitmap bitmap, FaceDetector.Face[] faces) {
            // Post-increment means the first call sees 0, records its bitmap, and leaves searches
            // at 1.
            if (searches++ == 0) {
                first = bitmap;
            }
            // A face is reported only for a portrait bitmap of exactly the detector's size; a
            // landscape bitmap of the same area returns 0.
            return bitmap.getWidth() == width && bitmap.getHeight() == height && height > width ? 1 : 0;
        }
    }

    @Test
    @Config(shadows = BrokenPreviewCamera.class)
    public void faceCheckFailureLocks() throws Exception {
        // Without a front camera the face check cannot run, and the device locks anyway.
        faceCheck(false);
        assertTrue("no front camera", locked());

        // Unlocking again lets the second check's lock be observed.
        shadowOf(keyguard()).setKeyguardLocked(false);
        Camera camera = faceCheck(true);
        // The texture failure surfaces as a face_error toast, the camera is released, and the
        // device still locks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.face_error), ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(camera).isReleased());
        assertTrue(locked());
    }

    /** A front camera whose preview texture cannot be set. */
    @Implements(Camera.class)
    public static class BrokenPreviewCamera extends ShadowCamera {
        @Implementation
        protected void setPreviewTexture(SurfaceTexture texture) throws IOException {
            // Every camera made under this shadow fails to set its preview texture.
            throw new IOException("texture unavailable");
        }
    }
}
