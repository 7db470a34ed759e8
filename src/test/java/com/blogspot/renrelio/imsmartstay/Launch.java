/*
 * Launches the settings activity once and prints a report instead of asserting anything. The
 * report lists each preference's key, title, stored value and enabled state; the event row and
 * action bar text; the first activity the app requested and, for an admin request, its component
 * and explanation; and the first service it started. Values come from the default shared
 * preferences, so an unset key prints null.
 */
package com.blogspot.renrelio.imsmartstay;

import static org.robolectric.Shadows.shadowOf;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/**
 * The start: launches IMMain as the host does and prints what the screen shows and what the app
 * asked the system for. Run with mvn -B -q test -Dtest=Launch.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void start() {
        IMMain main = Robolectric.buildActivity(IMMain.class).setup().get();
        // A single idle runs the main looper's due tasks, so work posted during setup shows up in
        // the report.
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("== " + main.getTitle() + " ==");
        Map<String, ?> values = PreferenceManager.getDefaultSharedPreferences(main).getAll();
        PreferenceScreen screen = main.getPreferenceScreen();
        // Only the screen's direct children are listed; entries inside nested screens are not
        // visited.
        for (int i = 0; i < screen.getPreferenceCount(); i++) {
            Preference p = screen.getPreference(i);
            // Key and title are padded to 20 and 18 columns so that the rows line up.
            System.out.println(String.format("%-20s %-18s value=%s%s", p.getKey(), p.getTitle(),
                    values.get(p.getKey()), p.isEnabled() ? "" : "  (disabled)"));
        }
        View eventRow = main.findViewById(R.id.event_layout);
        System.out.println("event row: "
                + (eventRow.getVisibility() == View.VISIBLE ? "shown" : "hidden")
                + ", button \"" + ((Button) main.findViewById(R.id.event)).getText() + "\"");
        System.out.println("action bar: \"" + ((TextView) main.findViewById(R.id.actionBar)).getText() + "\"");

        // Only the first queued activity request is read; any later ones are not printed.
        Intent next = shadowOf(main).getNextStartedActivity();
        System.out.println("asked for: " + (next == null ? "nothing" : next.getAction()));
        if (next != null && DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN.equals(next.getAction())) {
            ComponentName admin = next.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN);
            System.out.println("  admin: " + admin.flattenToShortString());
            System.out.println("  explanation: "
                    + next.getStringExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION));
        }
        Intent service = shadowOf(main.getApplication()).getNextStartedService();
        System.out.println("service started: " + (service == null ? "none" : service.getComponent().getShortClassName()));
    }
}
