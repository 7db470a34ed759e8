package com.blogspot.renrelio.Utility;

import android.app.backup.BackupAgentHelper;
import android.app.backup.BackupManager;
import android.app.backup.SharedPreferencesBackupHelper;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Backs up the same preferences file that getUniqueId writes to, so a restored device gets the id
 * from the old one.
 */
public class IMBackupAgent extends BackupAgentHelper {

	private static BackupManager backupManager;
	private static Object lock = new Object();
	
	@Override
	public void onCreate() {
		// Allocate a helper and add it to the backup agent
		SharedPreferencesBackupHelper helper = new SharedPreferencesBackupHelper(
				this, prefsFileName);
		addHelper(backupKey, helper);
	}

	private static final String prefsFileName = "imapp_user_pref";
	private static final String backupKey = "prefs";

	/**
	 * Returns the shared BackupManager, creating it on first use.
	 */
	public static BackupManager getBackupManager(Context c) {
		// The lock makes the null check and the creation one step, so two threads never create two
		// managers.
		synchronized (lock) {
			if (backupManager == null) {
				backupManager = new BackupManager(c);
			}
			return backupManager;
		}
	}

	/**
	 * Gets a unique id for this application. When restoring on a new device the
	 * value will be the same as used on the old device if this method was run
	 * at least once and the backup was successful.
	 */
	public static String getUniqueId(Context c) {
		SharedPreferences prefs = c.getSharedPreferences(prefsFileName,
				Context.MODE_PRIVATE);
		String uniqueId = prefs.getString("PREF_UNIQUE_ID", null);
		// Only the first call ever makes an id. Later calls, and calls after a restore, return the
		// stored one.
		if (uniqueId == null) {
			uniqueId = UUID.randomUUID().toString();
			SharedPreferences.Editor e = prefs.edit();
			e.putString("PREF_UNIQUE_ID", uniqueId);
			// commit writes synchronously, so the id is on disk before the backup is requested.
			e.commit();
			synchronized (lock) {
				if (backupManager == null) {
					backupManager = new BackupManager(c);
				}
				// Without this the backup service would not know the id changed, and it could miss
				// the next backup.
				backupManager.dataChanged();
			}
		}
		return uniqueId;
	}	
}
