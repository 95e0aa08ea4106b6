/*
 * Lets the user tune the torch flash rhythm with two seek bars whose values are saved as "on" and
 * "off" in the "flashing" preferences, and restarts the flashing with the new values while the
 * light is lit. It shares Main.lightFlag, Main.mainTimer and Main.wl with Main. light_on calls
 * schedule_start, which reads the saved values and starts a Timer whose tasks post torch changes
 * to the main-thread handler. light_off cancels that timer and releases the wake lock. A banner ad
 * loads on create and resume, and the back path may show an interstitial.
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
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class Setting extends Activity {

    AdView adView;
    CameraManager camManager = null;
    String cameraId = null;
    /**
     * Created while the activity is built, so it is bound to that thread's looper, and the timer
     * tasks post their torch calls through it.
     */
    private Handler mHandler = new Handler();
    PowerManager pm;
    SeekBar seek_on;
    SeekBar seek_off;
    TextView text_on;
    TextView text_off;
    ImageView icon_left;
    ImageView icon_review;
    InterstitialAd mInterstitialAd;
    /**
     * Both are in milliseconds, set in schedule_start as the saved count times 50.
     */
    long on_sleep = 1;
    long off_sleep = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.setting);

        // AdMob
        adView = new AdView(this);
        adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        adView.setAdSize(AdSize.BANNER);
        LinearLayout layout = findViewById(R.id.linearLayoutAd);
        layout.addView(adView);
        adView.loadAd(new AdRequest.Builder().build());
        interstitialAdLoad();

        // 表示セルを削除
        layout.removeView(findViewById(R.id.myCell1));
        layout.removeView(findViewById(R.id.myCell2));
        layout.removeView(findViewById(R.id.myCell3));
        layout.removeView(findViewById(R.id.myCell4));

        //バー読み込み
        seek_on = findViewById(R.id.seek_on);
        seek_off = findViewById(R.id.seek_off);
        text_on = findViewById(R.id.text_on);
        text_off = findViewById(R.id.text_off);
        //値読み込み
        SharedPreferences prefs = getSharedPreferences("flashing", MODE_PRIVATE);
        // These defaults, 3 and 12, match the ones schedule_start reads, so a first run shows the
        // same rhythm the timer uses.
        seek_on.setProgress(prefs.getInt("on", 3));
        seek_off.setProgress(prefs.getInt("off", 12));
        //表示
        if(30 == seek_on.getProgress()){
            text_on.setText("99");
        }else{
            text_on.setText(String.format("%1$02d", seek_on.getProgress()));
        }
        text_off.setText(String.format("%1$02d", seek_off.getProgress()));

        //アイコンクリックイベントの追加（レビュー）
        icon_review = findViewById(R.id.icon_review);
        icon_left = findViewById(R.id.icon_left);
        icon_review.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.example.flashinglight"));
                startActivity(intent);
            }
        });

        //アイコンクリックイベントの追加（return）
        icon_left.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                onBack_Press();
            }
        });

        //イベントの追加(On)
        seek_on.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            //つまみが変化したとき利用する
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if(30 == seek_on.getProgress()){
                    text_on.setText("99");
                }else{
                    text_on.setText(String.format("%1$02d", seek_on.getProgress()));
                }
            }

            //つまみがクリックされたとき使う
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Stops the timer while the thumb is dragged; passing false leaves Main.lightFlag
                // set, so the release handler knows to restart it.
                if(Main.lightFlag)light_off(false);

            }

            //つまみを離したときに使う
            public void onStopTrackingTouch(SeekBar seekBar) {
                SharedPreferences.Editor editor = getSharedPreferences("flashing", MODE_PRIVATE).edit();
                editor.putInt("on", seek_on.getProgress());
                // The value is committed before light_on because schedule_start reads the timing
                // back from preferences, not from the seek bar.
                editor.commit();
                if(Main.lightFlag)light_on(false);
            }
        });

        //イベントの追加(Off)
        seek_off.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            //つまみが変化したとき利用する
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                text_off.setText(String.format("%1$02d",seek_off.getProgress()));
            }

            //つまみがクリックされたとき使う
            public void onStartTrackingTouch(SeekBar seekBar) {
                if(Main.lightFlag)light_off(false);
            }

            //つまみを離したときに使う
            public void onStopTrackingTouch(SeekBar seekBar) {
                SharedPreferences.Editor editor = getSharedPreferences("flashing", MODE_PRIVATE).edit();
                editor.putInt("off", seek_off.getProgress());
                editor.commit();
                if(Main.lightFlag)light_on(false);
            }
        });
    }


    /**
     * A successful load stores the ad in mInterstitialAd and a failure clears it, so onBack_Press
     * shows an ad only when one is ready.
     */
    private void interstitialAdLoad() {
        //広告の読み込み
        InterstitialAd.load(this,"ca-app-pub-XXXXXXXXXXXXXXXX/YYYYYYYYYY", new AdRequest.Builder().build(),
            new InterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(InterstitialAd interstitialAd) {
                    mInterstitialAd = interstitialAd;
                }
                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    mInterstitialAd = null;
                }
            }
        );
    }

    //ライトを点灯（点滅）する
    void light_on(Boolean switch_flag) {
        //WakeLock
        try {
            Main.wl.acquire();
        } catch (Exception e) { }
        try {
            // True marks a user toggle; the seek bar handlers pass false to restart flashing
            // without changing the shared flag.
            if (switch_flag) Main.lightFlag = true;
            if(camManager==null) camManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
            // The first camera in the list is taken as the torch, and the id is cached for the
            // timer tasks.
            if (cameraId == null) cameraId = camManager.getCameraIdList()[0];
            schedule_start();
        } catch(Exception e){
        }
        return;
    }


    private void schedule_start() {
        try {
            // Any running schedule is cancelled first so only one timer drives the torch; a
            // cancelled Timer cannot be reused, so a new one is built below.
            if (Main.mainTimer != null) {
                Main.mainTimer.cancel();
                Main.mainTimer = null;
            }
            //タイマー開始
            SharedPreferences prefs = getSharedPreferences("flashing", MODE_PRIVATE);
            off_sleep = prefs.getInt("off", 12) * 50;
            on_sleep = prefs.getInt("on", 3) * 50;
            //点滅（onが長いor全点灯の場合は常時点灯）
            if (off_sleep > 0 && on_sleep < 1500) {
                Main.mainTimer = new Timer();
                Main.mainTimer.schedule(new MainTimerTask(), 0, on_sleep + off_sleep);
            }else{
                Main.mainTimer = new Timer();
                Main.mainTimer.schedule(new MainTimerTaskOn(), 0, 300);
            }
        }catch(Exception e){}
    }

    public class MainTimerTask extends TimerTask {
        @Override
        public void run(){
            // The TimerTask runs on the timer's own thread, so the camera calls are posted to
            // mHandler and run on the thread that owns it.
            mHandler.post( new Runnable() {
                public void run(){
                    try {
                        if(camManager==null) camManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
                        if (cameraId == null) cameraId = camManager.getCameraIdList()[0];
                        camManager.setTorchMode(cameraId, true);
                        // Turns the torch off on_sleep ms after it was lit, leaving it dark for
                        // the rest of the period, which is off_sleep ms.
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable(){
                            @Override
                            public void run() {
                                try {
                                    camManager.setTorchMode(cameraId, false);
                                } catch(Exception e){
                                }
                            }
                        }, on_sleep);
                    } catch(Exception e){
                    }
                }
            });
        }
    }

    public class MainTimerTaskOn extends TimerTask {
        @Override
        public void run(){
            // Repeated every 300 ms, this only keeps setting the torch on, which keeps it steadily
            // lit.
            mHandler.post( new Runnable() {
                public void run(){
                    try {
                        if(camManager==null) camManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
                        if (cameraId == null) cameraId = camManager.getCameraIdList()[0];
                        camManager.setTorchMode(cameraId, true);
                    } catch(Exception e){
                    }
                }
            });
        }
    }



    //ライトを消灯する
    void light_off(Boolean switch_flag) {
        try {
            if (switch_flag) Main.lightFlag = false;
            // The timer is cancelled but no call turns the torch off here; a pending off runnable
            // from MainTimerTask still runs on its handler.
            if(Main.mainTimer!=null){
                Main.mainTimer.cancel();
                Main.mainTimer = null;
            }
        }catch(Exception e){}
        //WakeUnlock
        try {
            // Paired with the acquire in light_on, so each pause and restart during a drag
            // releases and takes the lock once.
            Main.wl.release();
        } catch (Exception e) {
        }
    }

    //戻るボタンのみ処理する
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the key-down half of a back press is handled so it fires once, and returning true
        // keeps the default back handling from also running.
        if (event.getAction() == KeyEvent.ACTION_DOWN
                && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            onBack_Press();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }


    // 前画面に戻る
    public void onBack_Press() {
        // Ads are skipped while the light is on; otherwise nextInt(10) equals 1 for about one back
        // press in ten.
        if(!Main.lightFlag){
            //10回に1回程度広告を出す
            if(1==new Random().nextInt(10)) {
                if (null != mInterstitialAd) {
                    mInterstitialAd.show(this);
                    // A shown interstitial is used up, so a new one is requested for a later back
                    // press.
                    interstitialAdLoad();
                }
            }
        }

        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A fresh banner and interstitial are requested on every resume, including the one that
        // follows onCreate.
        adView.loadAd(new AdRequest.Builder().build());
        interstitialAdLoad();
    }

    @Override
    public void onPause() {
        adView.pause();
        super.onPause();
    }

}
