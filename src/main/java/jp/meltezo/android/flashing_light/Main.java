/*
 * Drives the camera torch as a flashing light whose on and off times come from two seek bars at 50
 * ms per step, and saves both settings in shared preferences. light_on takes the wake lock and
 * calls schedule_start, which replaces the static Timer with one running MainTimerTask (flash) or
 * MainTimerTaskOn (steady light). light_off cancels that timer, turns the torch off and releases
 * the wake lock. Timer ticks run on the main thread by posting through mHandler. lightFlag records
 * whether the user has the light switched on, and a seek-bar drag pauses and restarts flashing
 * only while it is set.
 */
package jp.meltezo.android.flashing_light;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.camera2.CameraManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.Task;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class Main extends Activity {
	
	AdView adView;
	InterstitialAd interstitial;
	PowerManager pm;
	static PowerManager.WakeLock wl;
	/**
	 * Static, so it outlives this activity instance; the seek-bar listeners pause and restart the
	 * light only while it is true.
	 */
	static boolean lightFlag = true;
	CameraManager camManager = null;
	String cameraId = null;
	/**
	 * Shared by schedule_start and light_off; each cancels the current Timer and sets this to null
	 * before another can be created, so at most one is kept.
	 */
	static Timer mainTimer;
	ImageView image_button;
	ImageView icon_review;
	SeekBar seek_on;
	SeekBar seek_off;
	TextView text_on;
	TextView text_off;

	private Handler mHandler = new Handler();

	/**
	 * Torch-on time in milliseconds, which schedule_start sets to seek_on progress times 50.
	 */
	long on_sleep = 1;		
	/**
	 * Torch-off time in milliseconds, seek_off progress times 50; the flash period is on_sleep
	 * plus off_sleep.
	 */
	long off_sleep = 1;		
	
	/**
	 * Each tick lights the torch and schedules it off after on_sleep, leaving off_sleep dark until
	 * the next tick; the work is posted because Timer runs on its own thread.
	 */
	public class MainTimerTask extends TimerTask {
		@Override
		public void run() {
			mHandler.post(new Runnable() {
				public void run() {
					try {
						// Fetched here as well as in light_on, so a tick still finds a camera if
						// light_on did not set these.
						if (camManager==null)
							camManager = (CameraManager)getSystemService(Context.CAMERA_SERVICE);
						if (cameraId==null)
							cameraId = camManager.getCameraIdList()[0];
						camManager.setTorchMode(cameraId, true);
						// Posting the off step avoids blocking the main thread; with on 3 and off
						// 12, the torch is lit 150 ms of every 750 ms period.
						new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
					        @Override
					        public void run() {
					        	try {
									camManager.setTorchMode(cameraId, false);
								} catch (Exception e) {
								}
					        }
					    }, on_sleep);
					} catch (Exception e) {
					}
				}
			});
		}
	}

	/**
	 * Re-asserts torch on at every tick, giving steady light when schedule_start rules out
	 * flashing.
	 */
	public class MainTimerTaskOn extends TimerTask {
		@Override
		public void run() {
			mHandler.post(new Runnable() {
				public void run() {
					try {
						if (camManager==null)
							camManager = (CameraManager)getSystemService(Context.CAMERA_SERVICE);
						if (cameraId==null)
							cameraId = camManager.getCameraIdList()[0];
						camManager.setTorchMode(cameraId, true);
					} catch (Exception e) {
					}
				}
			});
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);

		adView = new AdView(this);
		adView.setAdUnitId(Constants.ad_mob_banner);
		adView.setAdSize(AdSize.BANNER);
		final LinearLayout layout = findViewById(R.id.linearLayoutAd);
		layout.addView(adView);
		adView.loadAd(new AdRequest.Builder().build());
		
		interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId(Constants.ad_mob_interstitial);
		interstitial.loadAd(new AdRequest.Builder().build());

		// Removes the four myCell views from the ad container, leaving only the banner added
		// above.
		layout.removeView(findViewById(R.id.myCell1));
		layout.removeView(findViewById(R.id.myCell2));
		layout.removeView(findViewById(R.id.myCell3));
		layout.removeView(findViewById(R.id.myCell4));

		seek_on = findViewById(R.id.seek_on);
		seek_off = findViewById(R.id.seek_off);
		text_on = findViewById(R.id.text_on);
		text_off = findViewById(R.id.text_off);
		SharedPreferences pref = getSharedPreferences("flashing", MODE_PRIVATE);
		// Defaults are 3 and 12 steps, that is 150 ms on and 600 ms off.
		seek_on.setProgress(pref.getInt("on", 3));
		seek_off.setProgress(pref.getInt("off", 12));
		// The top on position, 30, is shown as 99 because 30 steps (1500 ms) makes schedule_start
		// choose steady light.
		if (30==seek_on.getProgress())
			text_on.setText("99");
		else
			text_on.setText(String.format("%1$02d", seek_on.getProgress()));
		text_off.setText(String.format("%1$02d", seek_off.getProgress()));

		image_button = findViewById(R.id.image_button);
		image_button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onClick_image_button(v);
			}
		});
		
		icon_review = findViewById(R.id.icon_review);
		icon_review.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=jp.meltezo.android.flashing_light"));
				startActivity(intent);
			}
		});
		
		seek_on.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (30==seek_on.getProgress())
					text_on.setText("99");
				else
					text_on.setText(String.format("%1$02d", seek_on.getProgress()));
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// Passing false stops the timer without changing lightFlag or the button image, so
				// the release handler can restart with the new value.
				if (lightFlag)
					light_off(false);
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Saves the new value so onCreate restores it on the next launch; schedule_start
				// itself reads the seek bar, not the preference.
				SharedPreferences.Editor editor = getSharedPreferences("flashing", MODE_PRIVATE).edit();
				editor.putInt("on", seek_on.getProgress());
				editor.commit();
				if (lightFlag)
					light_on(false);
			}
		});

		seek_off.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				text_off.setText(String.format("%1$02d", seek_off.getProgress()));
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				if (lightFlag)
					light_off(false);
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				SharedPreferences.Editor editor = getSharedPreferences("flashing", MODE_PRIVATE).edit();
				editor.putInt("off", seek_off.getProgress());
				editor.commit();
				if (lightFlag)
					light_on(false);
			}
		});

		// 点滅中にCPUがスリープしないようにするためのウェイクロック
		try {
			pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
			// If this throws, wl keeps its earlier value, and light_on and light_off wrap acquire
			// and release in separate try blocks so the torch still runs.
			wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "myapptag:MyWakelockTag");
		} catch (Exception e) {
		}

		// Starts flashing as soon as the screen is built; true sets lightFlag and shows the on
		// image.
		light_on(true);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		adView.loadAd(new AdRequest.Builder().build());
	}

	@Override
	public void onPause() {
		adView.pause();
		super.onPause();
	}

	private void onClick_image_button(View view) {
		if (lightFlag) {
			light_off(true);
			// floor(random * 3) is 0 when random is below 1/3, so about one in three switch-offs
			// shows the interstitial, then a fresh one is loaded.
			if (0.0 == Math.floor(Math.random() * 3)) {
				interstitial.show();
				interstitial.loadAd(new AdRequest.Builder().build());
			}
		} else {
			light_on(true);
		}
	}

	/**
	 * With switch_flag true this is a user switch that sets lightFlag and the image; with false it
	 * only restarts the timer, as after a seek-bar drag. Each acquire here pairs with the release
	 * in light_off.
	 */
	private void light_on(Boolean switch_flag) {
		try {
			wl.acquire();
		} catch (Exception e) {
		}
		try {
			if (switch_flag) {
				lightFlag = true;
				image_button.setImageResource(R.drawable.on);
			}
			if (camManager==null)
				camManager = (CameraManager)getSystemService(Context.CAMERA_SERVICE);
			if (cameraId==null)
				cameraId = camManager.getCameraIdList()[0];
			schedule_start();
		} catch (Exception e) {
		}
	}

	/**
	 * Reads both seek bars at call time, so their progress must be set before this runs.
	 */
	private void schedule_start() {
		try {
			if (null != mainTimer) {
				mainTimer.cancel();
				mainTimer = null;
			}

			off_sleep = seek_off.getProgress() * 50;
			on_sleep = seek_on.getProgress() * 50;
			// Flashing needs some off time and an on time below 1500 ms; off at 0 or on at 30
			// steps gives steady light, re-asserted every 300 ms.
			if ((off_sleep > 0) && (on_sleep < 1500)) {
				mainTimer = new Timer();
				mainTimer.schedule(new MainTimerTask(), 0, (on_sleep + off_sleep));
			} else {
				mainTimer = new Timer();
				mainTimer.schedule(new MainTimerTaskOn(), 0, 300);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * With switch_flag true this records the user turning the light off; with false it only
	 * pauses. The timer is cancelled before the torch goes off so no new tick follows.
	 */
	private void light_off(Boolean switch_flag) {
		try {
			if (switch_flag) {
				lightFlag = false;
				image_button.setImageResource(R.drawable.off);
			}
			if (null != mainTimer) {
				mainTimer.cancel();
				mainTimer = null;
			}
			camManager.setTorchMode(cameraId, false);
		} catch (Exception e) {
		}
		try {
			wl.release();
		} catch (Exception e) {
		}
		// nextInt(50) returns 1 with probability 1/50, so about 2 percent of calls start a review
		// request.
		if (1 == new Random().nextInt(50)) {
			ReviewManager manager = ReviewManagerFactory.create(this);
			Task<ReviewInfo> request = manager.requestReviewFlow();
			request.addOnCompleteListener(task -> {
			    if (task.isSuccessful()) {
			        ReviewInfo reviewInfo = task.getResult();
			    }
			});
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the BACK key-down is consumed; other keys and the BACK key-up go to the default
		// handling.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK:
				onBack_Press();
				return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Passing true clears lightFlag and stops the timer, torch and wake lock before the activity
	 * closes.
	 */
	public void onBack_Press() { // 「BACK」キー押下時
		light_off(true);
		finish();
	}
}
