/*
 * Settings screen, built on the preference framework, that controls the background SensorService.
 * On creation it loads the preference list, moves it into a custom layout with a social action bar
 * and an ad, and posts a task that asks for device-admin rights or, when they are already granted,
 * applies the "start" preference. Clicks on preferences start, stop or restart the service and
 * enable or disable the dependent entries, while edits to delay and position restart it through
 * one shared listener. The nested receiver starts or stops the same service as device-admin rights
 * are granted or withdrawn.
 */
package com.blogspot.renrelio.imsmartstay;

import android.app.Activity;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.socialize.Socialize;
import com.socialize.entity.Entity;
import com.socialize.entity.Like;
import com.socialize.entity.Share;
import com.socialize.ui.actionbar.ActionBarOptions;
import com.socialize.ui.actionbar.ActionBarView;
import com.socialize.ui.actionbar.OnActionBarEventListener;
import com.socialize.ui.comment.LinkifyCommentViewActionListener;

import unnamed.AdHelper;
import unnamed.StartupHelper;
import unnamed.ExitHelper;

public class IMMain extends PreferenceActivity {

	private ComponentName adminComponent;
	private DevicePolicyManager devicePolicyManager;
	/**
	 * Shared change listener for delay and position: it restarts the service and returns true so
	 * the new value is saved.
	 */
	Preference.OnPreferenceChangeListener restartListener;
	private Preference keepOnPref;
	private Preference vibratePref;
	private Preference soundPref;
	private Preference soundKindPref;
	private Preference delayPref;
	private Preference positionPref;
	private LinearLayout eventLayout;
	private Button eventButton;
	/**
	 * Tags the device-admin activation request so onActivityResult can tell its result apart from
	 * other activity results.
	 */
	private final int requestCode = 10;
	private AdHelper adHelper;
	/**
	 * Created in the constructor, so it posts to the thread that builds the activity; onCreate
	 * posts enableAdminTask to it.
	 */
	private Handler handler;
    private Runnable enableAdminTask;

	public IMMain() {
		restartListener = new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference,
					Object newValue) {
				Handler h = new Handler();
				Runnable restartTask = new Runnable() {
					public void run() {
						stopService(new Intent(IMMain.this,
								SensorService.class));
						startService(new Intent(IMMain.this,
								SensorService.class));
					}
				};
				// Posting with a delay lets the listener return true and the preference store the
				// new value before the service is stopped and started again.
				h.postDelayed(restartTask, 1);
				return true;
			}
		};
        handler = new Handler();
        enableAdminTask = new Runnable() {
            public void run() {
                ExitHelper.init(IMMain.this, "YOUR_APP_KEY");

                // Without admin rights, the system activation screen is opened with an
                // explanation, and its answer comes back to onActivityResult under requestCode.
                if (!devicePolicyManager.isAdminActive(adminComponent)) {
                    Intent intent = new Intent(
                            DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
                    intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN,
                            adminComponent);
                    intent.putExtra(
                            DevicePolicyManager.EXTRA_ADD_EXPLANATION,
                            getString(R.string.add_admin_extra));
                    startActivityForResult(intent, requestCode);
                } else {
                    // Rights already granted, so the "start" preference is applied directly.
                    updateServiceState();
                }
            }
        };
    }

    /**
     * "start" defaults to true, so a fresh install starts the service. Restart listeners are
     * attached to delay and position here when the service is on, or when "start" is checked.
     */
    private void updateServiceState() {
        SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(this);
        boolean isStart = preferences.getBoolean(
                "start", true);
        // Only sound_kind is adjusted when the service is on; the other entries keep the enabled
        // state they already have.
        if (isStart == true) {
            boolean is_sound = preferences.getBoolean("sound",
                    false);
            if (!is_sound) {
                soundKindPref.setEnabled(false);
            } else {
                soundKindPref.setEnabled(true);
            }
            delayPref.setOnPreferenceChangeListener(restartListener);
            positionPref.setOnPreferenceChangeListener(restartListener);
            startService(new Intent(IMMain.this,
                    SensorService.class));

        } else {
            // The service is not stopped on this path; only the six dependent entries are greyed
            // out.
            keepOnPref.setEnabled(false);
            vibratePref.setEnabled(false);
            soundPref.setEnabled(false);
            soundKindPref.setEnabled(false);
            delayPref.setEnabled(false);
            positionPref.setEnabled(false);
        }
    }

	/**
	 * Binds the action bar in the inflated view to the "SmartOnOff" entity and wires the event
	 * button; view must contain event_layout, event and actionBar.
	 */
	private void setupActionBar(View view) {
    	final Entity entity = Entity.newInstance("SmartOnOff", "SmartOnOff");
    	
		ActionBarOptions options = new ActionBarOptions();
		options.setAccentColor(Color.DKGRAY);
		options.setFillColor(Color.DKGRAY);
		options.setHighlightColor(Color.DKGRAY);
		options.setHideTicker(true);
		options.setAddScrollView(false);
		
		// Assigned before the listener below is set, because onLoad uses it.
		eventLayout = (LinearLayout) view.findViewById(R.id.event_layout);
		
		eventButton = (Button) view.findViewById(R.id.event);
		eventButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = getPackageManager().getLaunchIntentForPackage(
		                "com.blogspot.renrelio.imsmalltalk");
				// getLaunchIntentForPackage returns null when the other app is not installed; the
				// fallback then opens a store page chosen by isAltDistribution.
				if(intent != null) {
					startActivity(intent);
				} else {					
					if (IMApp.isAltDistribution) {
						Uri uri = Uri.parse("http://tsto.re/0000331420");    						
						startActivity(new Intent(Intent.ACTION_VIEW, uri));
					} else {
						Uri uri = Uri.parse("market://details?id=com.blogspot.renrelio.imsmalltalk");    						
						startActivity(new Intent(Intent.ACTION_VIEW, uri));
					}
				}				
			}
		});
		eventButton.setBackgroundColor(Color.DKGRAY);
		eventLayout.setBackgroundColor(Color.DKGRAY);
		
		ActionBarView actionBar = (ActionBarView)view.findViewById(R.id.actionBar);
		
		actionBar.setEntity(entity);
		actionBar.setOnCommentViewActionListener(new LinkifyCommentViewActionListener());
		actionBar.setActionBarOptions(options);
		actionBar.setOnActionBarEventListener(new OnActionBarEventListener() {

			@Override
			public void onPostUnlike(ActionBarView actionBar) {}
			@Override
			public void onPostShare(ActionBarView actionBar, Share share) {}
			@Override
			public void onPostLike(ActionBarView actionBar, Like like) {}
			@Override
			public void onLoadFail(Exception error) {}
			@Override
			public void onGetLike(ActionBarView actionBar, Like like) {}
			@Override
			public void onGetEntity(ActionBarView actionBar, Entity entity) {}
			@Override
			public boolean onClick(ActionBarView actionBar, ActionBarEvent evt) {return false;}

			@Override
            public void onLoad(ActionBarView actionBar) {
				// The event row is shown only once the action bar reports it has loaded.
				eventLayout.setVisibility(View.VISIBLE);
			}

            @Override
            public void onUpdate(ActionBarView actionBar) {}
		});
		
		actionBar.refresh();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The field is read through this because the parameter of the same name hides it.
		if (requestCode == this.requestCode) {
			// Declining admin rights stops the service and closes the screen; accepting applies
			// the "start" preference.
			if (resultCode == Activity.RESULT_CANCELED) {
				stopService(new Intent(this,
						SensorService.class));
				this.finish();
			} else {
				updateServiceState();
			}
		} else if (resultCode == Activity.RESULT_OK) {
			// Any other request ending in RESULT_OK restarts the service, posted so it runs after
			// this callback returns.
			Handler h = new Handler();
			Runnable restartTask = new Runnable() {
				public void run() {
					stopService(new Intent(IMMain.this,
							SensorService.class));
					startService(new Intent(IMMain.this,
							SensorService.class));
				}
			};
			h.post(restartTask);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onBackPressed() {
        // The activity closes only when ExitHelper calls onExit.
        ExitHelper.confirmExit(this, new ExitHelper.ExitListener() {
            public void onExit() {
                finish();
            }
        });
	}

	// Called when the activity is first created.  
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before every findPreference call, which would otherwise find nothing.
		addPreferencesFromResource(R.xml.setup);

        // These six are looked up before enableAdminTask is posted, because updateServiceState
        // reads them.
        keepOnPref = findPreference("keepon");
        vibratePref = findPreference("vibrate");
        soundPref = findPreference("sound");
		soundKindPref = findPreference("sound_kind");
        delayPref = findPreference("delay");
        positionPref = findPreference("position");

        // Alternative store builds hide the Rate It and Disclaimer entries
        if (IMApp.isAltDistribution) {
            PreferenceScreen preferenceScreen = getPreferenceScreen();
            Preference preference = preferenceScreen.findPreference("rateit");
            if(preference!=null) {
                preferenceScreen.removePreference(preference);
            }

            preference = preferenceScreen.findPreference("disclaimer_screen");
            if(preference!=null) {
                preferenceScreen.removePreference(preference);
            }
        }

		// A zero (transparent) cache hint keeps the list background from turning dark while
		// scrolling.
		getListView().setCacheColorHint(0);
        
        // The preference list is detached from its default parent and inserted at index 1 of the
        // inflated layout, so it sits below that layout's first child.
        ListView lv = getListView();
        ((ViewGroup)lv.getParent()).removeView(lv);
        
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(
        		Context.LAYOUT_INFLATER_SERVICE);
         
        LinearLayout mainLayout = 
        		(LinearLayout) inflater.inflate(R.layout.setup, null);
        
        mainLayout.addView(lv, 1);

        // Socialize gets this activity's lifecycle calls here and in onPause, onResume and
        // onDestroy.
        Socialize.onCreate(this, savedInstanceState);
        setupActionBar(mainLayout);
        
        this.setContentView(mainLayout);
        
        // Placed after setContentView, where the view with id ad is part of the activity's layout.
        adHelper = (new AdHelper()).attach(this, R.id.ad, "YOUR_AD_PUBLISHER_ID");
        StartupHelper.onCreate(this);

        // Get the admin and then enable it
        adminComponent = new ComponentName(this, MyDeviceAdmin.class);
        devicePolicyManager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);

        // Posting instead of running directly lets onCreate finish first; adminComponent and
        // devicePolicyManager are set just above, before the task runs.
        handler.post(enableAdminTask);
    }
	
	@Override
	protected void onDestroy() {
		Socialize.onDestroy(this);
		// adHelper is assigned late in onCreate, so it may still be null here.
		if(adHelper!=null) adHelper.destroy();
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		Socialize.onPause(this);
		super.onPause();
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
			Preference preference) {
		// A checkbox toggles itself before this callback runs, so isChecked gives the new state.
		if (preference.getKey().equals("start")) {
			if (((CheckBoxPreference) preference).isChecked()) {
				startService(new Intent(this,
						SensorService.class));
                // Checking "start" undoes what unchecking did: the entries come back, and
                // sound_kind follows the sound box.
                delayPref.setOnPreferenceChangeListener(restartListener);
                positionPref.setOnPreferenceChangeListener(restartListener);
                keepOnPref.setEnabled(true);
                vibratePref.setEnabled(true);
                soundPref.setEnabled(true);
                delayPref.setEnabled(true);
                positionPref.setEnabled(true);
                if(((CheckBoxPreference) soundPref).isChecked()) {
                    soundKindPref.setEnabled(true);
                } else {
                    soundKindPref.setEnabled(false);
                }
			} else {
				stopService(new Intent(this,
						SensorService.class));
                keepOnPref.setEnabled(false);
                vibratePref.setEnabled(false);
                soundPref.setEnabled(false);
                soundKindPref.setEnabled(false);
                delayPref.setEnabled(false);
                positionPref.setEnabled(false);
			}
		}
		
        // sound_kind is enabled only while the sound box is checked.
        if (preference.getKey().equals("sound")) {
            if (((CheckBoxPreference) soundPref).isChecked()) {
                soundKindPref.setEnabled(true);
            } else {
                soundKindPref.setEnabled(false);
            }
        }

        // A toggle of these four keys restarts the service; "sound" also passes through the block
        // above.
        if (preference.getKey().equals("keepon") ||
				preference.getKey().equals("sound") ||
				preference.getKey().equals("vibrate") ||
				preference.getKey().equals("face")) {
			Handler h = new Handler();
			Runnable restartTask = new Runnable() {
				public void run() {
					stopService(new Intent(IMMain.this,
							SensorService.class));
					startService(new Intent(IMMain.this,
							SensorService.class));
				}
			};
			h.post(restartTask);
		}

		// At most one of these link entries matches, since the keys differ.
		if (preference.getKey().equals("rateit")) {
			Uri uri = Uri.parse("market://details?id=com.blogspot.renrelio.imsmartstay");    						
			startActivity(new Intent(Intent.ACTION_VIEW, uri));
		} else if (preference.getKey().equals("report")) {
			Uri uri = Uri.parse("mailto:support@mail.example");    						
			startActivity(new Intent(Intent.ACTION_SENDTO, uri));
		} else if (preference.getKey().equals("disclaimer_screen")) {
			Uri uri = Uri.parse("http://apps.example");    						
			startActivity(new Intent(Intent.ACTION_VIEW, uri));
		} else if (preference.getKey().equals("uninstall")) {
			startActivity(new Intent(android.provider.Settings.ACTION_SECURITY_SETTINGS));
		}
		
		
		return super.onPreferenceTreeClick(preferenceScreen, preference);
	}
	
	@Override
	protected void onResume() {
		Socialize.onResume(this);
		super.onResume();
	}
	
	/**
	 * Device-admin receiver: granting rights applies the "start" preference with the same default
	 * of true used by updateServiceState, and a disable request or a completed disable stops the
	 * service.
	 */
	public static class MyDeviceAdmin extends DeviceAdminReceiver {
		@Override
        public void onEnabled(Context context, Intent intent) {
            SharedPreferences preferences = PreferenceManager
                    .getDefaultSharedPreferences(context);
            boolean isStart = preferences.getBoolean(
                    "start", true);
            if (isStart == true) {
                Intent sensorIntent = new Intent(context, SensorService.class);
                context.startService(sensorIntent);
            } else {
                context.stopService(new Intent(context, SensorService.class));
            }
            super.onEnabled(context, intent);
        }

        @Override
        public CharSequence onDisableRequested(Context context, Intent intent) {
            // The service stops as soon as disabling is requested, before the user confirms, and
            // the default message from super is returned.
            context.stopService(new Intent(context, SensorService.class));
            return super.onDisableRequested(context, intent);
        }

        @Override
        public void onDisabled(Context context, Intent intent) {
            context.stopService(new Intent(context, SensorService.class));
            super.onDisabled(context, intent);
        }
    }
}
