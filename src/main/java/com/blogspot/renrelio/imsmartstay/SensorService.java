/*
 * Locks the device when it is left in a chosen position, optionally only after a front-camera
 * check finds no face. On creation it reads the preferences, takes the optional screen wake lock
 * and subscribes to an orientation detector. Each orientation change either starts a DelayThread
 * that runs faceLockTask after the configured delay, or cancels the pending thread and its
 * notification. faceLockTask either locks at once or grabs one preview frame, converts it from
 * NV21 and searches it at four rotations, locking only when no face is found. Locking, an already
 * shown keyguard, and onDestroy all end the service and release what it holds.
 */
package com.blogspot.renrelio.imsmartstay;

import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;
import android.media.FaceDetector;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.Log;

import java.nio.ByteBuffer;
import java.util.List;

import unnamed.NoticeHelper;
import unnamed.OrientationDetector;
import unnamed.OrientationDetector.Callback;

/**
 * Deprecation warnings are suppressed for the old Camera API and Notification.setLatestEventInfo
 * used below.
 */
@SuppressWarnings("deprecation")
public class SensorService extends Service {
	private KeyguardManager keyguardManager;
	private NotificationManager notificationManager;
	/**
	 * Held only when "keepon" is set; the isHeld guard lets both lockDevice and onDestroy release
	 * it without a double release.
	 */
	private PowerManager.WakeLock wl;
	private SharedPreferences prefs;
	private OrientationDetector monitor;
	/**
	 * Posted to the handler so stopSelf runs on the thread that created the handler in onCreate.
	 */
	private Runnable stopTask;
	/**
	 * The newest delay thread; each new one interrupts its predecessor.
	 */
	private DelayThread timerThread;
	private Handler handler;
	private DevicePolicyManager devicePolicyManager;
	private Camera camera;
	/**
	 * Stays true while the device remains in a matching position, so repeated change events do not
	 * schedule again.
	 */
	private boolean timerStarted;
	private int delayMillis;
	private boolean checkFlat;
	private boolean checkInverted;
	private Ringtone ringtone;
	private Vibrator vibrator;
	/**
	 * Stays -1 when the face check is off or no front-facing camera exists; faceLockTask then
	 * locks without a check.
	 */
	private int frontCameraId = -1;
	private FaceDetector faceDetector;
	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients can only start this service, not bind to it.
		return null;
	}

	@Override
	public void onCreate() {
		
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Only the first front-facing camera is kept.
		if (prefs.getBoolean("face", false))
		{
			CameraInfo info = new CameraInfo();
			for (int i=0;i<Camera.getNumberOfCameras();i++)
			{
				Camera.getCameraInfo(i, info);
				if (info.facing == CameraInfo.CAMERA_FACING_FRONT)
				{
					frontCameraId = i;
					break;
				}
			}
		}
		// When "start" is off the service stops at once and every field stays null, which is why
		// onDestroy checks for null.
		if (prefs.getBoolean("start", true)) {
			keyguardManager = (KeyguardManager)getBaseContext().getSystemService(
					Context.KEYGUARD_SERVICE);
			notificationManager = (NotificationManager)getBaseContext()
					.getSystemService(Context.NOTIFICATION_SERVICE);
			
			devicePolicyManager=(DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
			monitor = new OrientationDetector();
			handler = new Handler();
			stopTask = new Runnable() {

				@Override
				public void run() {
					stopSelf();
				}

			};
			PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			if (prefs.getBoolean("sound", false))
			{
				ringtone = RingtoneManager.getRingtone(this, Uri.parse(prefs.getString("sound_kind", "")));
			}
			// Acquired without a timeout, so the screen stays bright until lockDevice or onDestroy
			// releases it.
			if (prefs.getBoolean("keepon", true)) {
				wl = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK,
						"SmartStay wakelock");
				wl.acquire();
			}
			if (prefs.getBoolean("vibrate", true))
			{
				vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
			}
			// 1 checks inverted only, 2 (the default) flat only, 3 either; any other number leaves
			// both flags false, so no position triggers a lock.
			switch (Integer.parseInt(prefs.getString("position", "2"))) {
			case 1:
				checkInverted = true;
				break;
			case 2:
				checkFlat = true;
				break;
			case 3:
				checkInverted = true;
				checkFlat = true;
				break;
			}
			// "delay" is in seconds, e.g. "5" gives 5000.
			delayMillis = Integer.parseInt(prefs.getString("delay", "0")) * 1000;
			monitor.register(getBaseContext());
			monitor.setCallback(new Callback() {

				@Override
				public void onChanged() {
					// The keyguard already shows, so the device is locked and the service just
					// stops.
					if (keyguardManager.inKeyguardRestrictedInputMode()) {
						handler.post(stopTask);
						return;
					}
					if ((checkInverted && monitor.isInverted())
							|| (checkFlat && monitor.isFlat())) {
						if (!timerStarted) {
							timerStarted = true;
							// The notification only appears with a delay; with zero the lock
							// follows straight away.
							if (delayMillis > 0) {
								Notification notification = new Notification();
								notification.icon = R.drawable.ic_launcher;
								notification.when = System.currentTimeMillis();
								Intent intent = new Intent(getBaseContext(),
										IMMain.class);
								PendingIntent pendingIntent = PendingIntent
										.getActivity(getBaseContext(), 0,
												intent, 0);
								notification.setLatestEventInfo(
										getBaseContext(),
										getBaseContext().getString(
												R.string.app_name),
										getBaseContext().getString(
												R.string.gotosleep),
										pendingIntent);
								notification.contentIntent = pendingIntent;
								// Every cancel in this class uses the same id, so this
								// notification is the one removed.
								notificationManager.notify(710523, notification);
							}
							timerThread = new DelayThread(timerThread);
							timerThread.schedule(faceLockTask, delayMillis);
						}
					} else {
						// Leaving the position interrupts the thread; if it is still sleeping, the
						// scheduled lock is dropped.
						timerStarted = false;
						if (timerThread != null)
						{
							timerThread.interrupt();
						}
						notificationManager.cancel(710523);
					}
				}
			});
		} else {
			stopSelf();
		}
		super.onCreate();
	}
	/**
	 * Runs on a DelayThread once the delay has passed.
	 */
	private Runnable faceLockTask =  new Runnable() {
		// The camera preview needs a target; an offscreen texture lets frames arrive without any
		// visible view.
		private SurfaceTexture _surface = new SurfaceTexture(710523);
		int frameCount = 0;
		 
     	// Rotates about the centre with filtering; returns null for angle 0, a null source, or
     	// when allocation runs out of memory.
     	private  Bitmap rotateBitmap(Bitmap source, int angle)
     	{
     		Bitmap newBitmap = null;
     		
     	    if(angle != 0 && source != null)
     	    {
     	    	Matrix matrix = new Matrix();
	     	    matrix.setRotate(angle, (float) source.getWidth() / 2, (float) source.getHeight() / 2);
	     	    try
	     	    {
	     	    	newBitmap = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
	     	    }
	     	    catch (OutOfMemoryError ex)
	     	    {
	     	    }
     	    }
     	    return newBitmap;
     	}
		 // Converts an NV21 preview frame into an RGB_565 bitmap
		 private Bitmap decodeNv21( byte[] data, int width, int height) {
		        int size = width *height;
		        // RGB_565 needs two bytes per pixel.
		        byte nbuf[] = new byte[width*height*2];

		        int out = 0;
		        int i = 0;
		        // In NV21 the interleaved chroma plane starts right after the width*height luma
		        // bytes.
		        int uvp = size;
		        int rowEnd = width;
		      
		        while (true)
		        {
		            // At each row end the loop either returns once all luma is read or moves uvp
		            // to the chroma row for the next row; e.g. width 4, height 4 (size 16): row 2
		            // gives (8>>1)/4*4+16 = 20 and row 3 gives (12>>1)/4*4+16 = 20, so both share
		            // one chroma row.
		            if (i == rowEnd)
		            {
		                if (i == size)
		                {
		                    Bitmap bmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
		                    ByteBuffer buf = ByteBuffer.wrap(nbuf);
		                    bmap.copyPixelsFromBuffer(buf);

		                    return bmap;
		                }
		                // one chroma row is shared by two luma rows
		                uvp = (i >> 1) / width * width + size;
		                rowEnd += width;
		            }

		            // Two neighbouring pixels share one chroma pair, so width is taken as even.
		            int y1 = data[i++] & 0xff;
		            int y2 = data[i++] & 0xff;
		            // NV21 stores V before U; both are centred on 128.
		            int v = (data[uvp++] & 0xff) - 128;
		            int u = (data[uvp++] & 0xff) - 128;

		            // The coefficients are fixed point scaled by 256 (hence >>8), and each result
		            // is clamped to 0..255.
		            int b1 = y1 + ((u * 454) >> 8);
		            b1 = (b1 <0) ? 0 : ((b1 > 255) ? 255 : b1);
		            int g1 = y1 - (((u * 88) + (v * 183)) >> 8);
		            g1 = (g1 <0) ? 0 : ((g1 > 255) ? 255 : g1);
		            int r1 = y1 + ((v * 359) >> 8);
		            r1 = (r1 <0) ? 0 : ((r1 > 255) ? 255 : r1);

		            // Low byte first: blue's top 5 bits fill bits 0-4 and green bits 2-4 fill bits
		            // 5-7 (the shift pushes green bit 5 out of the byte); the high byte holds
		            // red's top 5 bits and green's top 3.
		            nbuf[out++] = (byte) ((b1 >> 3) | ((g1 & 0x3c) << 3));
		            nbuf[out++] = (byte) ((r1 & 0xf8) | (g1 >> 5));

		            int b2 = y2 + ((u * 454) >> 8);
		            b2 = (b2 <0) ? 0 : ((b2 > 255) ? 255 : b2);
		            int g2 = y2 - (((u * 88) + (v * 183)) >> 8);
		            g2 = (g2 <0) ? 0 : ((g2 > 255) ? 255 : g2);
		            int r2 = y2 + ((v * 359) >> 8);
		            r2 = (r2 <0) ? 0 : ((r2 > 255) ? 255 : r2);

		            nbuf[out++] = (byte) ((b2 >> 3) | ((g2 & 0x3c) << 3));
		            nbuf[out++] = (byte) ((r2 & 0xf8) | (g2 >> 5));
		        }
		 }
		 // Called from the delay thread or the preview callback; DevicePolicyManager.lockNow
		 // requires the app to be an active device administrator.
		 public void lockDevice()
		 {
			 notificationManager.cancel(710523);
			 if (wl!=null && wl.isHeld()) wl.release();
			 if (vibrator!=null) vibrator.vibrate(50);
			 if (ringtone!=null) ringtone.play();
			 devicePolicyManager.lockNow();
			 monitor.unregister(getBaseContext());
			 stopSelf();
		 }
		@Override
		public void run() {
			try 
			{
				// Opening and releasing the default camera probes its availability; any exception
				// goes to the outer catch, which only shows a notice and neither locks nor stops.
				Camera cameraTest = Camera.open();
				cameraTest.release();
				if (prefs.getBoolean("face", false))
				{
					if (frontCameraId >= 0)
					{
						try 
						{
							// Kept in the field so the inner catch can release it.
							camera = Camera.open(frontCameraId);
							Parameters para = camera.getParameters();
							List<Integer> formatList = para.getSupportedPreviewFormats();
							boolean support =false;
							// An empty format list or one without NV21 throws into the inner
							// catch, which locks without a face check.
							if (formatList.size() > 0)
							{
								for (int f : formatList)
								{
									if (f == ImageFormat.NV21)
									{
										support = true;
										break;
									}
								}
								
							} else throw new Exception("preview not supported:2");
							if (!support)
							{
								throw new Exception("preview not supported:3");
							}
							para.setPreviewFormat(ImageFormat.NV21);
							List<Size> previewSizeList = para.getSupportedPreviewSizes();
							if (previewSizeList.size() <= 0)
							{
								throw new Exception("preview not supported:1");
							}
							Size previewSize = camera.new Size(0, 0);
							// Takes the middle entry of the supported list, e.g. index 2 of 5
							// sizes.
							previewSize.width = previewSizeList.get(previewSizeList.size()/2).width;
							previewSize.height = previewSizeList.get(previewSizeList.size()/2).height;
							Log.i("imapp",String.format("previewSize:%d,%d", previewSize.width,previewSize.height));
							para.setPreviewSize(previewSize.width,previewSize.height);
							
							camera.setParameters(para);
							// Reset so each run skips its warm-up frames anew.
							frameCount = 0;
							camera.setPreviewTexture(_surface);
						    camera.setPreviewCallback(new Camera.PreviewCallback() 
						    {
								
								@Override
								public void onPreviewFrame(byte[] data, Camera camera) {
									// Frames are counted and dropped until frameCount reaches 11;
									// the twelfth frame is analysed.
									if (frameCount > 10)
									{
										// The camera is stopped and released before the slow face
										// search.
										camera.stopPreview();
										camera.release();
										boolean foundFace = false;
										FaceDetector.Face[] faces = new FaceDetector.Face[1];
										Bitmap bitmap = Bitmap.createScaledBitmap(decodeNv21(data,para.getPreviewSize().width,para.getPreviewSize().height), previewSize.width, previewSize.height, false);
										Size targetSize = null;
										// Sizes alternate orientation to match the bitmap under
										// test: unrotated, then the original turned 90, 180 and
										// 270 degrees, since FaceDetector needs its dimensions to
										// equal the bitmap's.
										Size[] testSizes = new Size[]{SensorService.this.camera.new Size(previewSize.width,previewSize.height),SensorService.this.camera.new Size(previewSize.height,previewSize.width),SensorService.this.camera.new Size(previewSize.width,previewSize.height),SensorService.this.camera.new Size(previewSize.height,previewSize.width)};
										// The first attempt uses the unrotated bitmap, so rotation
										// starts at 90.
										int angle = 90;
										Bitmap rotated = bitmap;
										for (int sizeIndex = 0;sizeIndex<testSizes.length;sizeIndex++)
										{
											targetSize = testSizes[sizeIndex];
											faceDetector = new FaceDetector(targetSize.width,targetSize.height,1);
											if (faceDetector.findFaces(rotated, faces) > 0)
											{
												foundFace = true;
												break;
											}
											else
											{
												rotated = rotateBitmap(bitmap, angle);
												angle+=90;
												continue;
											}
										}
										// When a face is found the service keeps running with
										// timerStarted still true, so the next lock needs the
										// position to be left and entered again.
										if (!foundFace){
											lockDevice ();
										}
										else
										{
											notificationManager.cancel(710523);
											NoticeHelper.show(getApplicationContext(), getString(R.string.face_found));
										}
									}
									else
									{
										frameCount++;
									}
								}
							});
						    camera.startPreview();
						}catch (Exception ex)
						{
							// Any failure while setting up the front camera releases it and locks
							// the device without a face check.
							if (camera != null) camera.release();
							NoticeHelper.show(getApplicationContext(), getString(R.string.face_error));
							lockDevice();
						}
					}
					else
					{
						// Without a front camera the face check cannot run, so the device locks.
						lockDevice ();
					}
					
				}
				else
				{
					lockDevice ();
				}
			}catch (Exception ex)
			{
				NoticeHelper.show(getApplicationContext(), getString(R.string.camera_inuse));
			}
		}
	};

	@Override
	public void onDestroy() {
		// Fields are null when onCreate stopped early.
		if (monitor != null)
			monitor.unregister(getBaseContext());
		if (notificationManager != null)
			notificationManager.cancel(710523);
		if (wl!=null && wl.isHeld()) wl.release();
		// Interrupting a sleeping timer keeps the lock task from running after destruction.
		if (timerThread != null) timerThread.interrupt();
		super.onDestroy();
	}

	class DelayThread extends Thread {
		private long delay;
		private Runnable task;

		/**
		 * Interrupting the previous thread leaves at most the newest schedule pending.
		 */
		public DelayThread(DelayThread sibling) {
			if (sibling != null) {
				sibling.interrupt();
			}
		}

		/**
		 * Starts the thread, so each DelayThread can be scheduled only once.
		 */
		public void schedule(Runnable task, long delay) {
			this.task = task;
			this.delay = delay;
			start();
		}

		@Override
		public void run() {
			try {
				// An interrupt during the sleep skips the task; once the task runs, an interrupt
				// no longer stops it.
				Thread.sleep(delay);
				task.run();
			} catch (InterruptedException ex) {
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate the service after it is killed, and onCreate
		// then reads the preferences again.
		return START_STICKY;
	}

}
