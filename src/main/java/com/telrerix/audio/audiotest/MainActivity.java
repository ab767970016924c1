/*
 * Turns microphone loudness into a light show. A background thread ticks about every 50 ms and has
 * the main thread run updateTv, which reads the recorder's peak amplitude, smooths it, scales it
 * to 0–255 against a decaying peak and feeds it to a zarnica instance. The colour it returns fills
 * the on-screen light panel, and loud peaks switch the camera torch depending on the chosen side.
 * The colour comes from four persisted slots, three RGB sliders or a random mode, and a two-state
 * save button stores slider colours into the slots. The recorder is built on resume once audio
 * permission is held and released on pause, while the polling thread runs until onDestroy.
 */
package com.telrerix.audio.audiotest;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.io.IOException;

public class MainActivity extends Activity {

    MediaRecorder mRecorder;
    Thread runner;
    ProgressBar vuMeter;
    Button btnLight, btnC1, btnC2, btnC3, btnC4, btnSave, btnRGB, btnSideSelect;
    FrameLayout startFrame;
    Switch swRandom;
    TextView rndText,enlargeText,setColorText,plSideText;
    RadioGroup rgSideSelectGroup;
    FrameLayout flBlack, radioFrame;
    /**
     * Shared colour state: the slot, slider and random-mode handlers write into it, and every
     * updateTv tick passes it the level and reads back the colour to paint.
     */
    private zarnica lightshow = new zarnica("255,255,0,0");
    private SharedPreferences myPrefs;
    private static final String PREFS_NAME = "mySavedColors";
    SeekBar sbRed, sbGreen, sbBlue;
    /**
     * True only after setTorchMode succeeded in turning the torch on; updateTv checks it so the
     * camera service is called only when the torch state must change.
     */
    private boolean flashLightStatus = false;

    /**
     * Set from the radio group to FRONT, BOTH or BACK; FRONT keeps the torch off, BACK paints the
     * panel black, BOTH lights both panel and torch.
     */
    private String selectedSide = "FRONT";
    /**
     * Saved colour slots as four comma-separated integers; fields 1 to 3 are red, green and blue,
     * and field 0 is always written as 255 and never read.
     */
    String barva1, barva2, barva3, barva4;

    //oglas
    AdView adView;

    /**
     * Real screen size in pixels, filled in onCreate; the light panel uses half the width.
     */
    int sWidth, sHeight;

    /**
     * Decaying peak of the smoothed amplitude that sets full scale in updateTv; it never drops
     * below 1000.
     */
    private double maxval = 0;

    /**
     * Exponentially smoothed microphone amplitude; because it is static, it keeps its value across
     * activity instances.
     */
    private static double mEMA = 0.0;
    static final private double EMA_FILTER = 0.6;
    /**
     * Runs one meter update; it is posted through mHandler so the views are touched on the main
     * thread.
     */
    final Runnable updater = new Runnable() {

        public void run() {
            updateTv();
        }
    };
    /**
     * Created during field setup, so it posts to the looper of the thread that builds the
     * activity, which is the main thread.
     */
    final Handler mHandler = new Handler();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Slots fall back to fixed defaults when nothing was saved yet, so the parsing below
        // always has a string to split.
        SharedPreferences savedColors = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        barva1 = savedColors.getString("barva1", "255,255,0,0");
        barva2 = savedColors.getString("barva2", "255,0,0,255");
        barva3 = savedColors.getString("barva3", "255,0,255,255");
        barva4 = savedColors.getString("barva4", "255,0,255,0");

        setContentView(R.layout.activity_main);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Hides the status and navigation bars in immersive mode, so the whole screen can act as a
        // light.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE);
        
        btnLight = findViewById(R.id.btnFull);
        swRandom = findViewById(R.id.swRandom);
        vuMeter = findViewById(R.id.pbVU);
        flBlack = findViewById(R.id.flBlack);
        startFrame = findViewById(R.id.startFrame);

        btnC1 = findViewById(R.id.btnC1);
        btnC2 = findViewById(R.id.btnC2);
        btnC3 = findViewById(R.id.btnC3);
        btnC4 = findViewById(R.id.btnC4);
        rgSideSelectGroup = findViewById(R.id.radioGroup);
        adView = findViewById(R.id.adView);
        radioFrame = findViewById(R.id.radioFrame);
        btnRGB = findViewById(R.id.btnRGB);
        btnSave = findViewById(R.id.btnSave);
        // Hidden at start; doWeNeedToShowSaveBtn shows it once any slider leaves zero.
        btnSave.setVisibility(View.GONE);
        sbRed = findViewById(R.id.sbR);
        sbBlue = findViewById(R.id.sbB);
        sbGreen = findViewById(R.id.sbG);
        rndText = findViewById(R.id.rndText);
        plSideText = findViewById(R.id.effectText);
        enlargeText = findViewById(R.id.enlargeText);
        setColorText = findViewById(R.id.setColorText);

        // Each stored slot must hold at least four integer fields, or the indexing or parseInt
        // throws here during startup.
        String[] currentColor1 = barva1.split(",");
        btnC1.setBackgroundColor(Color.rgb(Integer.parseInt(currentColor1[1]), Integer.parseInt(currentColor1[2]), Integer.parseInt(currentColor1[3])));
        String[] currentColor2 = barva2.split(",");
        btnC2.setBackgroundColor(Color.rgb(Integer.parseInt(currentColor2[1]), Integer.parseInt(currentColor2[2]), Integer.parseInt(currentColor2[3])));
        String[] currentColor3 = barva3.split(",");
        btnC3.setBackgroundColor(Color.rgb(Integer.parseInt(currentColor3[1]), Integer.parseInt(currentColor3[2]), Integer.parseInt(currentColor3[3])));
        String[] currentColor4 = barva4.split(",");
        btnC4.setBackgroundColor(Color.rgb(Integer.parseInt(currentColor4[1]), Integer.parseInt(currentColor4[2]), Integer.parseInt(currentColor4[3])));


        // preveri velikost zaslona
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();

        // getRealSize includes the area of the system bars, which matches the fullscreen layout;
        // getSize is the fallback when the method is absent.
        try {
            display.getRealSize(size);
        } catch (java.lang.NoSuchMethodError ignore) { // Older device
            display.getSize(size);
        }

        sWidth = size.x;
        sHeight = size.y;
        // The same params object is applied to the light button and the black frame, so both keep
        // the same width.
        ViewGroup.LayoutParams params = btnLight.getLayoutParams();
        // Changes the width to half the screen, in *pixels*
        params.width = sWidth / 2;
        btnLight.setLayoutParams(params);
        flBlack.setLayoutParams(params);

        // nastavi oglase
        MobileAds.initialize(this, getString(R.string.admob_test_banner_id));
        // Loads a banner at start; the listener below makes the ad view visible only after a load
        // succeeds.
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
            }
        });

        // The start overlay goes away on the first tap, and nothing in this class shows it again.
        startFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startFrame.setVisibility(View.GONE);
            }
        });
        rgSideSelectGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Maps the three radio ids to the side strings read by updateTv; any other id
                // leaves the previous side in place.
                switch (checkedId) {
                    case R.id.radio0:
                        selectedSide = "FRONT";
                        break;
                    case R.id.radio1:
                        selectedSide = "BOTH";
                        break;
                    case R.id.radio2:
                        selectedSide = "BACK";
                        break;
                }
            }
        });

        btnC1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The label tells the two modes apart. Outside save mode the save button clears
                // the slot labels to empty text, and a press plays the slot. In save mode the
                // labels show a prompt, and the press stores the current slider colour in the
                // slot, repaints the button and commits the slot to preferences at once.
                if (btnC1.getText() == "") {
                    lightshow.setBarva(barva1);
                } else {
                    barva1 = "255," + sbRed.getProgress() + "," + sbGreen.getProgress() + "," + sbBlue.getProgress();
                    btnC1.setBackgroundColor(Color.rgb(sbRed.getProgress(), sbGreen.getProgress(), sbBlue.getProgress()));
                    myPrefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
                    SharedPreferences.Editor myEditor = myPrefs.edit();
                    myEditor.putString("barva1", barva1);
                    myEditor.commit();
                }
            }

        });
        // Slot two follows the same pattern as slot one and is stored under barva2.
        btnC2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (btnC2.getText() == "") {
                    lightshow.setBarva(barva2);
                } else {
                    barva2 = "255," + sbRed.getProgress() + "," + sbGreen.getProgress() + "," + sbBlue.getProgress();
                    btnC2.setBackgroundColor(Color.rgb(sbRed.getProgress(), sbGreen.getProgress(), sbBlue.getProgress()));
                    myPrefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
                    SharedPreferences.Editor myEditor = myPrefs.edit();
                    myEditor.putString("barva2", barva2);
                    myEditor.commit();
                }
            }
        });
        // Slot three follows the same pattern and is stored under barva3.
        btnC3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (btnC3.getText() == "") {
                    lightshow.setBarva(barva3);
                } else {
                    barva3 = "255," + sbRed.getProgress() + "," + sbGreen.getProgress() + "," + sbBlue.getProgress();
                    btnC3.setBackgroundColor(Color.rgb(sbRed.getProgress(), sbGreen.getProgress(), sbBlue.getProgress()));
                    myPrefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
                    SharedPreferences.Editor myEditor = myPrefs.edit();
                    myEditor.putString("barva3", barva3);
                    myEditor.commit();
                }
            }
        });
        // Slot four either plays barva4 or stores the slider colour under barva4.
        btnC4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (btnC1.getText() == "") {
                    lightshow.setBarva(barva4);
                } else {
                    barva4 = "255," + sbRed.getProgress() + "," + sbGreen.getProgress() + "," + sbBlue.getProgress();
                    btnC4.setBackgroundColor(Color.rgb(sbRed.getProgress(), sbGreen.getProgress(), sbBlue.getProgress()));
                    myPrefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
                    SharedPreferences.Editor myEditor = myPrefs.edit();
                    myEditor.putString("barva4", barva4);
                    myEditor.commit();
                }
            }
        });
        btnRGB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Plays the slider colour directly without storing it; the leading 255 keeps the
                // string in the slot format that zarnica parses.
                lightshow.setBarva("255," + sbRed.getProgress() + "," + sbGreen.getProgress() + "," + sbBlue.getProgress());
            }
        });
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A two-state toggle keyed on its own label. The first press enters save mode and
                // puts prompts on the slot buttons. The second press clears the prompts, restores
                // the label and hides the button until a slider change shows it again.
                if (btnSave.getText().toString().equals(getString(R.string.save_text))) {
                    btnSave.setText(R.string.cancelSave);

                    btnC1.setText(R.string.selectBtn1);
                    btnC2.setText(R.string.selectBtn2);
                    btnC3.setText(R.string.selectBtn3);
                    btnC4.setText(R.string.selectBtn4);

                } else {
                    btnSave.setText(R.string.save_text);
                    btnC1.setText("");
                    btnC2.setText("");
                    btnC3.setText("");
                    btnC4.setText("");
                    btnSave.setVisibility(View.GONE);
                }
            }
        });

        btnLight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ViewGroup.LayoutParams params = btnLight.getLayoutParams();
                // The button width doubles as the toggle state: a nonzero width is cut to 0 and
                // the controls are hidden, and a width of 0 is set back to half the screen with
                // the controls shown.
                if (params.width == 0) {
                    params.width = sWidth / 2;
                    showElements();
                } else {
                    params.width = 0;
                    hideElements();
                }
                // Button view apply the updated layout parameters
                btnLight.setLayoutParams(params);
                flBlack.setLayoutParams(params);


            }
        });

        // tukaj določim širino fiktivnega gumba
        params = startFrame.getLayoutParams();
        params.width = 0;


        /*  SeekBar listeners */
        sbRed.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Each slider previews the combined colour on the RGB button and decides whether
            // saving is offered; the green and blue listeners do the same.
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                Toast.makeText(getBaseContext(), Integer.toString(seekBar.getProgress()), Toast.LENGTH_LONG);
                btnRGB.setBackgroundColor(Color.rgb(sbRed.getProgress(),sbGreen.getProgress(),sbBlue.getProgress()));
                doWeNeedToShowSaveBtn(sbRed.getProgress(),sbGreen.getProgress(),sbBlue.getProgress());
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        sbGreen.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                btnRGB.setBackgroundColor(Color.rgb(sbRed.getProgress(),sbGreen.getProgress(),sbBlue.getProgress()));
                doWeNeedToShowSaveBtn(sbRed.getProgress(),sbGreen.getProgress(),sbBlue.getProgress());
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        sbBlue.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                btnRGB.setBackgroundColor(Color.rgb(sbRed.getProgress(),sbGreen.getProgress(),sbBlue.getProgress()));
                doWeNeedToShowSaveBtn(sbRed.getProgress(),sbGreen.getProgress(),sbBlue.getProgress());
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        swRandom.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // In random mode zarnica ignores the slot string and picks colours from its own
                // palette.
                if (swRandom.isChecked()){
                    lightshow.setRandomBarve(true);
                }else{
                    lightshow.setRandomBarve(false);
                }
            }
        });

        // The null check keeps onCreate from starting a second thread. Each pass sleeps about 50
        // ms and posts one updater, so updateTv runs about 20 times a second. An interrupt only
        // cuts the sleep short.
        if (runner == null) {
            runner = new Thread() {
                public void run() {
                    while (runner != null) {
                        try {
                            Thread.sleep(50);
                        } catch (InterruptedException e) {
                        }
                        mHandler.post(updater);
                    }
                }
            };
            runner.start();
        }
    }

    /**
     * Offers saving only for a non-black mix: (0,0,0) hides the save button, while (0,0,1) or any
     * other nonzero mix shows it.
     */
    public void doWeNeedToShowSaveBtn (int R,int G, int B){
        if (R == 0 && G ==0 && B == 0){
            btnSave.setVisibility(View.GONE);
        }else{
            btnSave.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Leaves only the light button and black frame in the layout; the ad view is hidden too, and
     * showElements requests a new ad instead of showing it directly.
     */
    public void hideElements () {
        btnRGB.setVisibility(View.GONE);
        btnC1.setVisibility(View.GONE);
        btnC2.setVisibility(View.GONE);
        btnC3.setVisibility(View.GONE);
        btnC4.setVisibility(View.GONE);
        btnSave.setVisibility(View.GONE);
        swRandom.setVisibility(View.GONE);
        radioFrame.setVisibility(View.GONE);
        sbGreen.setVisibility(View.GONE);
        sbRed.setVisibility(View.GONE);
        sbBlue.setVisibility(View.GONE);
        vuMeter.setVisibility(View.GONE);
        adView.setVisibility(View.GONE);
        rndText.setVisibility(View.GONE);
        plSideText.setVisibility(View.GONE);
        enlargeText.setVisibility(View.GONE);
        setColorText.setVisibility(View.GONE);
    }

    /**
     * The ad view becomes visible only through the load listener set in onCreate, and the save
     * button stays hidden until a slider change calls doWeNeedToShowSaveBtn.
     */
    public void showElements () {
        //oglas
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);


        btnRGB.setVisibility(View.VISIBLE);
        btnC1.setVisibility(View.VISIBLE);
        btnC2.setVisibility(View.VISIBLE);
        btnC3.setVisibility(View.VISIBLE);
        btnC4.setVisibility(View.VISIBLE);
        swRandom.setVisibility(View.VISIBLE);
        radioFrame.setVisibility(View.VISIBLE);
        sbGreen.setVisibility(View.VISIBLE);
        sbRed.setVisibility(View.VISIBLE);
        sbBlue.setVisibility(View.VISIBLE);
        vuMeter.setVisibility(View.VISIBLE);
        rndText.setVisibility(View.VISIBLE);
        plSideText.setVisibility(View.VISIBLE);
        enlargeText.setVisibility(View.VISIBLE);
        setColorText.setVisibility(View.VISIBLE);
    }

    public void onResume() {
        super.onResume();

        // Recording starts only on a resume where audio permission is already held. Otherwise
        // audio and camera permissions are requested together with request code 10, and the meter
        // reads 0 in the meantime.
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.CAMERA},
                    10);
        } else {
            startRecorder();
        }
    }

    public void onPause() {
        super.onPause();
        // Releases the microphone whenever the activity leaves the foreground; onResume builds it
        // again.
        stopRecorder();
    }

    public void onDestroy() {
        super.onDestroy();
        // Ends the polling thread, which otherwise keeps this activity alive and posting.
        runner = null;
    }

    public void startRecorder() {
        // The null check keeps a running recorder across repeated resumes. The output goes to
        // /dev/null, so nothing is kept; the recorder exists only so getMaxAmplitude can be
        // polled.
        if (mRecorder == null) {
            mRecorder = new MediaRecorder();
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mRecorder.setOutputFile("/dev/null");
            try {
                mRecorder.prepare();
            } catch (IOException ioe) {
                Log.e("[Monkey]", "IOException: " +
                        Log.getStackTraceString(ioe));

            } catch (java.lang.SecurityException e) {
                Log.e("[Monkey]", "SecurityException: " +
                        Log.getStackTraceString(e));
            }
            try {
                mRecorder.start();
            } catch (RuntimeException e) {
                // Also thrown when prepare failed above. The recorder is dropped, so getAmplitude
                // gives 0 and the next resume tries again.
                Log.e("[Monkey]", "RuntimeException: " +
                        Log.getStackTraceString(e));
                mRecorder.release();
                mRecorder = null;
            }
        }
    }

    public void stopRecorder() {
        if (mRecorder != null) {
            try {
                mRecorder.stop();
            } catch (RuntimeException e) {
                // Thrown when no audio was captured since start.
                Log.e("[Monkey]", "RuntimeException: " +
                        Log.getStackTraceString(e));
            }
            // Release and clearing run even if stop threw, so the next startRecorder builds a
            // fresh instance.
            mRecorder.release();
            mRecorder = null;
        }
    }


    /**
     * Peak-follow scaling: a reading above maxval becomes the new peak, otherwise the peak shrinks
     * by 1/80 per tick, with a floor of 1000. Example: an EMA of 3000 with maxval 4000 gives
     * maxval 3950, then 3000*255/3950 ≈ 193.7, which is cast to 193. Results are capped at 255,
     * and values under 10 become 0.
     */
    public void updateTv() {
        double newval = getAmplitudeEMA();

        if (maxval < newval)
            maxval = newval;
        else
            maxval = maxval - maxval / 80f;
        if (maxval < 1000.0f)
            maxval = 1000.0f;
        newval = newval * 255.0f;
        newval = newval / maxval;
        if (newval > 255) newval = 255;
        if (newval < 10) newval = 0;
        // The same integer level goes to zarnica, where it becomes the alpha of the panel colour,
        // and to the VU meter.
        lightshow.setimpulz((int)newval);
        vuMeter.setProgress((int)newval);
        // Outside FRONT, the torch turns on above 200 and off at 200 or below; flashLightStatus
        // limits each switch to a single camera call.
        if (selectedSide != "FRONT"){
            if (newval > 200) {
                if (!flashLightStatus) flashLightOn();
            } else {
                //zatemnim
                if (flashLightStatus) flashLightOff();
            }
        }else{
            if (flashLightStatus) flashLightOff();
        }

        // In BACK mode the panel stays black and only the torch flashes.
        if (selectedSide != "BACK") {
            btnLight.setBackgroundColor(lightshow.getCurrentL());
        } else {
            btnLight.setBackgroundColor(Color.rgb(0,0,0));
        }
    }

    /**
     * Calling getAmplitudeEMA here polls the recorder and advances the shared filter as a side
     * effect. Example: a smoothed value of 1000 against ampl 1 gives 20*log10(1000) = 60.
     */
    public double soundDb(double ampl) {
        return 20.0d * Math.log10(getAmplitudeEMA() / ampl);
    }

    /**
     * getMaxAmplitude reports the peak since its previous call, so each 50 ms poll sees the peak
     * of that window; without a recorder this returns 0.
     */
    public double getAmplitude() {
        if (mRecorder != null)
            return (mRecorder.getMaxAmplitude());
        else
            return 0;

    }

    public double getAmplitudeEMA() {
        double amp = getAmplitude();
        // Weights the new sample by 0.6 and the history by 0.4. Example from 0: two readings of
        // 1000 give 600, then 0.6*1000 + 0.4*600 = 840.
        mEMA = EMA_FILTER * amp + (1.0 - EMA_FILTER) * mEMA;
        return mEMA;
    }

    private void flashLightOn() {
        CameraManager cameraManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
        try {
            // Uses the first id in the camera list. The status flag changes only when setTorchMode
            // returns, so a CameraAccessException leaves it unset and the next loud tick tries
            // again.
            String cameraId = cameraManager.getCameraIdList()[0];
            cameraManager.setTorchMode(cameraId, true);
            flashLightStatus = true;
        } catch (CameraAccessException e) {
        }
    }

    /**
     * Mirror of flashLightOn; the flag stays true if the call fails, so updateTv keeps trying to
     * turn the torch off.
     */
    private void flashLightOff() {
        CameraManager cameraManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
        try {
            String cameraId = cameraManager.getCameraIdList()[0];
            cameraManager.setTorchMode(cameraId, false);
            flashLightStatus = false;
        } catch (CameraAccessException e) {
        }
    }

}
