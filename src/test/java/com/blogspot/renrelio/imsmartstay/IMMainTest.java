/*
 * Drives the settings activity through Robolectric and checks its side effects: the device-admin
 * request, which preferences are enabled, and when SensorService starts or stops. Helpers open the
 * activity with or without an active admin, flush the main looper, tap list rows by key, and read
 * the shadow application's queues of started and stopped services. Reading consumes those queues,
 * so tests call forgetServiceCalls before an action and then check the next entries. The
 * distribution flag is a static that all tests share, which is why it is reset after each test.
 */
package com.blogspot.renrelio.imsmartstay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;

/** The settings screen's jobs, each from IMMain launched as the host launches it. */
@RunWith(RobolectricTestRunner.class)
public class IMMainTest {

    /**
     * These are the preferences that the "start" box enables and disables together;
     * assertDependentsEnabled checks each one.
     */
    private static final String[] DEPENDENTS = {"keepon", "vibrate", "sound", "sound_kind", "delay", "position"};

    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowApplication shadowApp = shadowOf(app);
    /**
     * Each open call replaces this, so the helpers always act on the activity launched most
     * recently.
     */
    private IMMain main;

    @After
    public void resetDistribution() {
        IMApp.isAltDistribution = false;
    }

    private void open(boolean adminActive) {
        // Making the admin active before launch means IMMain finds it at creation, so it starts
        // the service instead of asking for admin rights.
        if (adminActive) {
            shadowOf((DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE))
                    .setActiveAdmin(new ComponentName(app, IMMain.MyDeviceAdmin.class));
        }
        main = Robolectric.buildActivity(IMMain.class).setup().get();
        idle();
    }

    /** Runs the main thread's tasks, and those that they post in turn. */
    private void idle() {
        // Three passes also run tasks posted by tasks from an earlier pass, up to two levels deep;
        // anything deeper stays queued.
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).runToEndOfTasks();
        }
    }

    private void setPrefs(String key, boolean value) {
        // commit writes synchronously, so the next open reads the new value.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(key, value).commit();
    }

    private Preference pref(String key) {
        return main.findPreference(key);
    }

    /** Taps the entry in the settings list, as a user does. */
    private void click(String key) {
        PreferenceScreen screen = main.getPreferenceScreen();
        // Rows are matched by identity through the root adapter, and performItemClick at that
        // index goes down the same path as a user's tap, including the preference's own click
        // handling.
        for (int i = 0; i < screen.getRootAdapter().getCount(); i++) {
            if (screen.getRootAdapter().getItem(i) == pref(key)) {
                main.getListView().performItemClick(null, i, i);
                idle();
                return;
            }
        }
        throw new AssertionError("no entry " + key);
    }

    private void forgetServiceCalls() {
        // Started services are cleared in one call, but stopped ones can only be drained one entry
        // at a time.
        shadowApp.clearStartedServices();
        // The empty body is intended: each call removes one entry until the queue is empty.
        while (shadowApp.getNextStoppedService() != null) {
        }
    }

    private boolean started() {
        // Each call consumes one entry, so two calls in a row look at two different starts.
        Intent intent = shadowApp.getNextStartedService();
        return intent != null && SensorService.class.getName().equals(intent.getComponent().getClassName());
    }

    private boolean stopped() {
        Intent intent = shadowApp.getNextStoppedService();
        return intent != null && SensorService.class.getName().equals(intent.getComponent().getClassName());
    }

    private void assertRestarted(String what) {
        // A restart must show up as exactly one stop and one start of SensorService; each queue is
        // read once.
        assertTrue(what + " stops the service", stopped());
        assertTrue(what + " starts the service", started());
    }

    private void assertDependentsEnabled(boolean enabled) {
        for (String key : DEPENDENTS) {
            assertEquals(key, enabled, pref(key).isEnabled());
        }
    }

    @Test
    public void opensWithSettingsListAndAsksForAdmin() {
        // Without admin rights the screen still builds its layout, with the list as the second
        // child, 12 entries and an ad view. It then asks the system to add the admin, with an
        // explanation, and starts no service before the grant.
        open(false);
        View eventLayout = main.findViewById(R.id.event_layout);
        ViewGroup mainLayout = (ViewGroup) eventLayout.getParent();
        assertSame(main.getListView(), mainLayout.getChildAt(1));
        assertEquals(12, main.getListView().getAdapter().getCount());
        assertEquals(View.VISIBLE, eventLayout.getVisibility());
        assertNotNull(main.findViewById(R.id.ad));

        Intent request = shadowOf(main).getNextStartedActivity();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, request.getAction());
        assertEquals(new ComponentName(main, IMMain.MyDeviceAdmin.class),
                request.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));
        assertEquals(main.getString(R.string.add_admin_extra),
                request.getStringExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION));
        assertFalse(started());
    }

    @Test
    public void withAdminActiveFollowsStartAndSound() {
        // Each open re-creates the activity, so it rereads the stored preferences. The sound flag
        // decides only sound_kind, while "start" set to off keeps the service down and every
        // dependent disabled.
        open(true);
        assertNull(shadowOf(main).getNextStartedActivity());
        assertTrue(started());
        assertTrue(pref("keepon").isEnabled());
        assertFalse(pref("sound_kind").isEnabled());

        setPrefs("sound", true);
        open(true);
        assertTrue(pref("sound_kind").isEnabled());

        // Earlier opens queued starts; clearing them here means the later assertFalse covers only
        // the last launch.
        forgetServiceCalls();
        setPrefs("start", false);
        open(true);
        assertFalse(started());
        assertDependentsEnabled(false);
    }

    @Test
    public void adminAnswerRefusedClosesGrantedStarts() {
        // Refusing the admin request stops the service and finishes the activity; granting it
        // starts the service and leaves the screen open.
        open(false);
        Intent request = shadowOf(main).getNextStartedActivity();
        shadowOf(main).receiveResult(request, Activity.RESULT_CANCELED, null);
        assertTrue(stopped());
        assertTrue(main.isFinishing());

        open(false);
        request = shadowOf(main).getNextStartedActivity();
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, null);
        assertTrue(started());
        assertFalse(main.isFinishing());
    }

    @Test
    public void startBoxStartsAndStopsService() {
        // "start" is on at launch, so the first click turns it off and the second turns it back
        // on. sound_kind becomes enabled once sound is checked.
        open(true);
        forgetServiceCalls();
        click("start");
        assertTrue(stopped());
        assertDependentsEnabled(false);

        click("start");
        assertTrue(started());
        assertTrue(pref("delay").isEnabled());
        assertFalse(pref("sound_kind").isEnabled());
        click("sound");
        assertTrue(pref("sound_kind").isEnabled());
    }

    @Test
    public void changedSettingsRestartService() {
        open(true);
        // Toggling any of these boxes must stop and restart the service so it picks up the new
        // value; "face" is included even though it is not among the dependents.
        for (String key : new String[] {"keepon", "sound", "vibrate", "face"}) {
            forgetServiceCalls();
            click(key);
            assertRestarted(key);
        }
        // The loop toggled sound once, from off to on.
        assertTrue("sound on enables sound_kind", pref("sound_kind").isEnabled());
        click("sound");
        assertFalse(pref("sound_kind").isEnabled());

        // Rows map to stored strings: delay row 3 stores "3", and position row 0 stores "1".
        pickFromList("delay", 3);
        assertEquals("3", PreferenceManager.getDefaultSharedPreferences(app).getString("delay", null));
        pickFromList("position", 0);
        assertEquals("1", PreferenceManager.getDefaultSharedPreferences(app).getString("position", null));

        // This turns sound back on, which enables sound_kind so that tapping it opens the ringtone
        // picker.
        click("sound");
        forgetServiceCalls();
        click("sound_kind");
        Intent picker = shadowOf(main).getNextStartedActivity();
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
        Uri tone = Uri.parse("content://media/internal/audio/media/7");
        // The picked uri comes back as the picker's result; the activity must store it as
        // sound_kind and restart the service.
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, tone));
        idle();
        assertRestarted("a picked ringtone");
        assertEquals(tone.toString(), PreferenceManager.getDefaultSharedPreferences(app).getString("sound_kind", null));
    }

    /** Opens the list entry's dialog and taps the row, as a user changes delay or position. */
    private void pickFromList(String key, int row) {
        click(key);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Clearing happens after the dialog opens and before the tap, so only the tap's restart is
        // checked.
        forgetServiceCalls();
        shadowOf(dialog).clickOnItem(row);
        idle();
        assertRestarted(key);
    }

    @Test
    public void delayAndPositionRestartAfterStartIsChecked() {
        // With "start" off at launch the list entries are disabled, so "start" is clicked first.
        // The list changes must still restart the service that is then running.
        setPrefs("start", false);
        open(true);
        click("start");
        pickFromList("delay", 2);
        pickFromList("position", 2);
    }

    @Test
    public void linkEntriesOpenTheirScreens() {
        // Each link entry fires its own intent. In the alternative distribution the rating and
        // disclaimer entries are removed, while the report entry stays.
        open(true);
        // Drains whatever launch queued, so the next read belongs to the rateit tap.
        shadowOf(main).getNextStartedActivity();
        click("rateit");
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=com.blogspot.renrelio.imsmartstay", intent.getDataString());
        click("report");
        intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, intent.getAction());
        assertEquals("mailto", intent.getData().getScheme());
        click("disclaimer_screen");
        intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://apps.example", intent.getDataString());
        click("uninstall");
        assertEquals(Settings.ACTION_SECURITY_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());

        IMApp.isAltDistribution = true;
        open(true);
        assertNull(pref("rateit"));
        assertNull(pref("disclaimer_screen"));
        assertNotNull(pref("report"));
    }

    @Test
    public void eventButtonOpensCompanionOrItsStorePage() {
        // The event button launches the companion app when its launcher activity resolves;
        // otherwise it opens a store page chosen by the distribution flag. The flag is read at
        // click time, without reopening the screen.
        open(true);
        main.findViewById(R.id.event).performClick();
        assertEquals("market://details?id=com.blogspot.renrelio.imsmalltalk",
                shadowOf(main).getNextStartedActivity().getDataString());

        IMApp.isAltDistribution = true;
        main.findViewById(R.id.event).performClick();
        assertEquals("http://tsto.re/0000331420", shadowOf(main).getNextStartedActivity().getDataString());

        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.blogspot.renrelio.imsmalltalk";
        info.activityInfo.name = "com.blogspot.renrelio.imsmalltalk.Main";
        // Registers a launcher activity for the companion package, so the lookup made by the
        // button finds it.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setPackage(info.activityInfo.packageName), info);
        main.findViewById(R.id.event).performClick();
        assertEquals(new ComponentName(info.activityInfo.packageName, info.activityInfo.name),
                shadowOf(main).getNextStartedActivity().getComponent());
    }

    @Test
    public void backAsksBeforeLeaving() {
        // The negative button leaves the activity running; only the positive one finishes it.
        open(true);
        main.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.exit_message), shadowOf(dialog).getMessage());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(main.isFinishing());

        main.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(main.isFinishing());
    }

    @Test
    public void deviceAdminReceiverFollowsStart() {
        // The admin receiver is driven directly, without the activity. Enabling starts the service
        // only while "start" is on, and both a disable request and a disable stop it.
        IMMain.MyDeviceAdmin admin = new IMMain.MyDeviceAdmin();
        admin.onReceive(app, new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED));
        assertTrue(started());
        setPrefs("start", false);
        // With "start" now off, the same enable event stops the service and starts nothing.
        admin.onReceive(app, new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED));
        assertTrue(stopped());
        assertFalse(started());

        admin.onReceive(app, new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_DISABLE_REQUESTED));
        assertTrue(stopped());
        admin.onReceive(app, new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_DISABLED));
        assertTrue(stopped());
    }
}
