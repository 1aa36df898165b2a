/*
 * Plays one meditation track made of two audio files, a background and a sound, which are kept in
 * the app's external files directory and fetched from Firebase Storage when missing. onCreate
 * parses the song list passed as a JSON intent extra, keeps its first entry, fills the title,
 * detail and optional asset background, then calls checkFile. checkFile and getFirebaseData look
 * for the background file first and then the sound file, downloading whichever is missing until
 * both exist, and then showControls wires the buttons and seek bars. Those controls drive a
 * MusicService bound in onStart. A connectivity receiver, active between onResume and onPause,
 * reruns checkFile when a connection returns.
 */
package com.caldedex.meditation;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.caldedex.meditation.model.Song;
import com.caldedex.meditation.services.MusicService;
import com.caldedex.meditation.utility.AdsManager;
import com.caldedex.meditation.utility.Utility;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;

public class MusicPlayActivity extends AppCompatActivity {

    /**
     * Set only by onServiceConnected and cleared in onDestroy. Each handler that calls it does so
     * inside a try block, so a tap before binding is logged instead of crashing.
     */
    private MusicService musicSrv;
    /**
     * Also serves as a guard: onStart binds and starts the service only while this is null, so
     * coming back from the background does not bind again. onDestroy stops the service with this
     * same intent.
     */
    private Intent playIntent;

    ImageView img_volume_control;
    LinearLayout ll_main;
    Activity mActivity;

    /**
     * Codes returned by getConnectivityStatus. TYPE_NOT_CONNECTED (0) is the default whenever no
     * Wi-Fi or mobile network is found.
     */
    public static int TYPE_WIFI = 1;
    public static int TYPE_MOBILE = 2;
    public static int TYPE_NOT_CONNECTED = 0;
    /**
     * Indefinite snackbar shared by the no-network branch of getFirebaseData and by
     * setSnackbarMessage, which rewrites its text.
     */
    Snackbar mySnackbar;
    Gson gson = new Gson();
    ProgressBar pb;
    /**
     * First entry of the passed list. Its background and sound ids name both the remote objects
     * and the local file names.
     */
    Song curSong;
    /**
     * Taken from imageView1's background in showControls. It is started with playback and stopped
     * on pause.
     */
    AnimationDrawable anim_exercise_1;
    private ImageView img_play;
    /**
     * Last connectivity state that was announced. It starts true, so the first "connected"
     * broadcast shows nothing and the first loss shows the snackbar once.
     */
    private boolean internetConnected = true;
    /**
     * True from the start of a download until its success callback, and getFirebaseData returns
     * early while it is set.
     */
    private boolean downloading = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_musicplay);
        mActivity = this;
        Toolbar toolbar = findViewById(R.id.toolbar);

        mySnackbar = Snackbar.make(findViewById(R.id.myCoordinatorLayout),
                "No internet Connection", Snackbar.LENGTH_INDEFINITE)
                .setAction("X", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mySnackbar.dismiss();
                    }
                });

        try {
            setSupportActionBar(toolbar);
            // getSupportActionBar can return null, and the surrounding catch absorbs that case.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        ll_main = findViewById(R.id.ll_main);
        img_volume_control = findViewById(R.id.img_volume_control);
        // Hidden until playback starts from btn_start, together with img_play.
        img_volume_control.setVisibility(View.GONE);

        pb = findViewById(R.id.pb);
        img_play = findViewById(R.id.img_play);
        img_play.setVisibility(View.GONE);

        TextView tv_title = findViewById(R.id.tv_title);
        TextView tv_detail = findViewById(R.id.tv_detail);
        pb.setVisibility(View.GONE);


        Type type = new TypeToken<ArrayList<Song>>() {
        }.getType();
        // The "song" extra holds a JSON array of Song objects. The TypeToken keeps the generic
        // element type, so Gson builds Song instances rather than maps.
        ArrayList<Song> list = gson.fromJson(getIntent().getStringExtra("song"), type);


        // Only the first song is used. A missing extra makes fromJson return null, and an empty
        // array leaves no index 0, so either case throws here.
        curSong = list.get(0);

        tv_title.setText(curSong.getTitle());
        tv_detail.setText(curSong.getDetail());
        // Optional asset name for the screen background. When it is absent, the layout's own
        // background stays.
        String imgName = getIntent().getStringExtra("img");


        if (imgName != null) {
            Log.e("MusicPlayActivity", "img last: " + imgName);
            Bitmap bit = Utility.getBitmapFromAsset(mActivity, imgName);
            BitmapDrawable dd = new BitmapDrawable(mActivity.getResources(), bit);
            ll_main.setBackground(dd);
        }


        // A banner and an interstitial are requested every time this screen opens.
        AdsManager.getInstance(mActivity).createAndShowBanner(findViewById(R.id.adView));
        AdsManager.getInstance(mActivity).showInterstitial();

        // musicSrv stays null until onServiceConnected runs. showControls only attaches listeners,
        // and their handlers catch the exception if the service is not bound yet.
        checkFile();


    }


    /**
     * Downloads meditation/<filePath> into the app's files directory. On success it checks both
     * files again and either downloads the one still missing or shows the controls. If both are
     * missing, it runs as background, then sound, then showControls. With no network it only shows
     * the snackbar. A failed download shows a toast and closes the activity. While a download
     * runs, further calls do nothing, so a second checkFile cannot start another one.
     */
    public void getFirebaseData(String filePath) {
        if (downloading) {
            return;
        }
        if (!Utility.isNetworkAvailable(mActivity)) {
            mySnackbar.show();
            return;
        }
        pb.setVisibility(View.VISIBLE);
        Toast.makeText(this, "Downloading File! Please Wait.", Toast.LENGTH_LONG).show();
        // The remote path is meditation/<filePath>, so one id names both the remote object and the
        // local file written below.
        StorageReference storageRef = FirebaseStorage.getInstance().getReference().child("meditation").child(filePath);

        //create a reference to a local file to save the downloaded file
        File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/" + getPackageName(), "files");
        // The directory must exist before the storage client writes the file into it.
        if (!dir.exists()) {
            dir.mkdirs();
        }

        final File localFile = new File(dir, filePath);
        // Set just before the asynchronous download starts. The listeners below run later, after
        // the download finishes or fails.
        downloading = true;
        storageRef.getFile(localFile).addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {
                // Cleared first so that the follow-up call below is not stopped by its own guard.
                downloading = false;
                // Uses the same background-then-sound order as checkFile. On a fresh install, the
                // first success finds the sound file missing and downloads it, and the second
                // success reaches showControls.
                File file1 = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/" + getPackageName(), "files/" + curSong.getBackgroundId());
                if (file1.exists()) {
                    File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/" + getPackageName(), "files/" + curSong.getSoundId());
                    if (file.exists()) {
                        showControls(curSong);
                    } else {
                        getFirebaseData(curSong.getSoundId());
                    }
                } else {
                    getFirebaseData(curSong.getBackgroundId());
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception exception) {
                Toast.makeText(mActivity, "Exception occured in downloading file", Toast.LENGTH_LONG).show();
                finish();
            }
        });
    }

    /**
     * Hides the progress bar and sets listeners on the start button, the volume toggle, both seek
     * bars and the play/pause button. It only assigns listeners, so calling it again, as a
     * reconnect does, replaces them rather than adding more.
     */
    public void showControls(final Song song) {
        pb.setVisibility(View.GONE);
        final LinearLayout ll_play = findViewById(R.id.ll_play);
        final SeekBar sbBgroundVolume = findViewById(R.id.seekBarBackground);
        final SeekBar sbSoundVolume = findViewById(R.id.seekBarSound);

        ImageView img = findViewById(R.id.imageView1);
        // The cast requires imageView1's background to be an AnimationDrawable, or it throws
        // ClassCastException.
        anim_exercise_1 = (AnimationDrawable) img.getBackground();

        final ImageView btn_start = findViewById(R.id.btn_start);


        btn_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // setSong comes before any visibility change. If it throws, for example
                    // when the service is unbound, btn_start stays visible so the user can tap
                    // again.
                    musicSrv.setSong(song);
                    btn_start.setVisibility(View.GONE);
                    img_volume_control.setVisibility(View.VISIBLE);
                    img_play.setVisibility(View.VISIBLE);
                    // playSong comes after setSong, so the service already holds this song when
                    // playback begins.
                    musicSrv.playSong();
                    if (anim_exercise_1 != null)
                        anim_exercise_1.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        img_volume_control.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The volume icon only toggles the panel that holds the two seek bars.
                if (ll_play.getVisibility() == View.VISIBLE) {
                    ll_play.setVisibility(View.GONE);
                } else {
                    ll_play.setVisibility(View.VISIBLE);
                }
            }
        });

        sbBgroundVolume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                try {
                    // The raw progress value is passed on unchanged. How it maps to a volume is
                    // decided inside MusicService.
                    seekBar.setSecondaryProgress(progress);
                    musicSrv.setBackgroundVolume(progress);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        sbSoundVolume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                try {
                    // Same pattern as the background bar, but it drives the sound track's volume
                    // on its own.
                    seekBar.setSecondaryProgress(progress);
                    musicSrv.setSoundVolume(progress);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        img_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    // Drawables loaded from the same resource share a constant state, so this
                    // comparison tells whether the pause icon is showing without a separate flag.
                    // When it is, the tap pauses and switches to the play icon; otherwise the tap
                    // resumes and switches to pause.
                    if ((img_play.getDrawable().getConstantState() == ContextCompat.getDrawable(mActivity, R.drawable.btn_pause).getConstantState())) {
                        try {
                            musicSrv.pausePlayer();
                            img_play.setImageResource(R.drawable.btn_play);
                            if (anim_exercise_1 != null)
                                anim_exercise_1.stop();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            img_play.setImageResource(R.drawable.btn_pause);
                            musicSrv.go();
                            if (anim_exercise_1 != null)
                                anim_exercise_1.start();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow closes the screen.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (playIntent == null) {
            try {
                playIntent = new Intent(mActivity, MusicService.class);
                // The service is both bound, for direct calls through musicSrv, and started, so it
                // is not tied only to the binding. onDestroy undoes both.
                mActivity.bindService(playIntent, musicConnection, Context.BIND_AUTO_CREATE);
                mActivity.startService(playIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroy() {
        try {
            // Stops the started service and releases the binding, so playback does not outlive the
            // activity. The catch covers an intent or binding that was never set up.
            mActivity.stopService(playIntent);
            mActivity.unbindService(musicConnection);
            musicSrv = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The receiver is registered only while the activity is in the foreground. onPause
        // unregisters this same instance.
        registerInternetCheckReceiver();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(broadcastReceiver);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    private ServiceConnection musicConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            MusicService.MusicBinder binder;
            try {
                // The cast succeeds only when MusicService returns a MusicBinder from onBind.
                // Otherwise musicSrv stays null and the error is logged.
                binder = (MusicService.MusicBinder) service;
                //get service
                musicSrv = binder.getService();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };


    private void registerInternetCheckReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        // Listens to both Wi-Fi state changes and general connectivity changes, so one network
        // change can deliver several broadcasts. Each one reaches setSnackbarMessage.
        intentFilter.addAction("android.net.wifi.STATE_CHANGE");
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(broadcastReceiver, intentFilter);
    }

    /**
     * Receiver that notifies the Activity when the internet is available or unavailable.
     */
    public BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String statusString = getConnectivityStatusString(context);
            setSnackbarMessage(statusString, false);
        }
    };

    /**
     * Maps the active network to this class's codes: Wi-Fi gives 1 and mobile gives 2. No active
     * network, any other type such as Ethernet, or an exception gives 0.
     */
    public static int getConnectivityStatus(Context context) {
        int result = TYPE_NOT_CONNECTED;
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null) {
                if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    result = TYPE_WIFI;
                } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    result = TYPE_MOBILE;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * setSnackbarMessage matches these exact strings, so changing one here means changing it there
     * too. getConnectivityStatus returns only 0, 1 or 2, so one of the three branches is always
     * taken.
     */
    public static String getConnectivityStatusString(Context context) {
        int conn = getConnectivityStatus(context);
        String status = null;
        if (conn == TYPE_WIFI) {
            status = "Wifi enabled";
        } else if (conn == TYPE_MOBILE) {
            status = "Mobile data enabled";
        } else if (conn == TYPE_NOT_CONNECTED) {
            status = "Not connected to Internet";
        }
        return status;
    }

    /**
     * Does nothing unless storage permission is granted, so neither a download nor the controls
     * appear. With permission, it downloads the background first, then the sound, and shows the
     * controls only when both files exist.
     */
    public void checkFile() {
        if (Utility.checkPermission(this)) {
            File file1 = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/com.caldedex.meditation", "files/" + curSong.getBackgroundId());
            if (file1.exists()) {
                File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/com.caldedex.meditation", "files/" + curSong.getSoundId());
                if (file.exists()) {
                    showControls(curSong);
                } else {
                    getFirebaseData(curSong.getSoundId());
                }
            } else {
                getFirebaseData(curSong.getBackgroundId());
            }
        }
    }

    private void setSnackbarMessage(String status, boolean showBar) {
        String internetStatus = "";
        // Each "connected" broadcast calls checkFile again. That resumes a download that never
        // started, while the downloading flag stops a duplicate. If both files are already
        // present, showControls runs again.
        if (status.equalsIgnoreCase("Wifi enabled") || status.equalsIgnoreCase("Mobile data enabled")) {
            mySnackbar.dismiss();
            internetStatus = "Internet Connected";
            checkFile();
        } else {
            internetStatus = "Lost Internet Connection";
        }
        mySnackbar.setActionTextColor(Color.WHITE);
        View sbView = mySnackbar.getView();
        TextView textView = sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        // Starting with internetConnected true, a "Not connected" broadcast shows "Lost Internet
        // Connection" and sets the flag to false. The next Wi-Fi broadcast sets it back to true
        // and shows "Internet Connected". Repeated broadcasts in the same state show nothing.
        if (internetStatus.equalsIgnoreCase("Lost Internet Connection")) {
            if (internetConnected == true) {
                mySnackbar.setText(internetStatus).show();
                internetConnected = false;
            }
        } else {
            if (internetConnected == false) {
                internetConnected = true;
                mySnackbar.setText(internetStatus).show();
            }
        }
    }

}
