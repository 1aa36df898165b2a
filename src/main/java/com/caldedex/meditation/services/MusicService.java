/*
 * Plays two looping audio files at once, a background track and a sound track, both read from the
 * app's external files directory. A client binds, gets the service through MusicBinder, calls
 * setSong and then playSong. playSong resets both players, sets their data sources, registers
 * listeners and prepares them asynchronously. Each player starts itself in onPrepared, which also
 * sets both to loop at half volume and puts the service in the foreground with an ongoing
 * notification. pausePlayer and go pause and resume both players, the two volume setters adjust
 * each player on its own, and unbinding stops and releases both.
 */
package com.caldedex.meditation.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;

import com.caldedex.meditation.MainActivity;
import com.caldedex.meditation.R;
import com.caldedex.meditation.model.Song;

import java.io.File;

public class MusicService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener {

    /**
     * Both are created in onCreate and released in onUnbind; no method here recreates them after
     * release.
     */
    private MediaPlayer backgroundPlayer,soundPlayer;
    /**
     * Copied from the current song in playSong and shown as the notification ticker and text.
     */
    private String songTitle = "";
    private static final int NOTIFY_ID = 1;
    private final IBinder musicBind = new MusicBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return musicBind;
    }

    @Override
    public boolean onUnbind(Intent intent){
        try {
            // stop throws unless a player is prepared, started, paused, stopped or completed; reset
            // and release still follow.
            try {
                backgroundPlayer.stop();
                soundPlayer.stop();
            } catch(IllegalStateException e) {
                e.printStackTrace();
            }
            backgroundPlayer.reset();
            soundPlayer.reset();
            backgroundPlayer.release();
            soundPlayer.release();
        } catch(Exception e) {
            e.printStackTrace();
        }
        // Returning false means onRebind is not called when a client binds again.
        return false;
    }

    public void onCreate(){
        super.onCreate();
        try {
            backgroundPlayer = new MediaPlayer();
            soundPlayer = new MediaPlayer();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requires setSong first. reset() returns both players to Idle, which setDataSource
     * needs, so a second call can load new files.
     */
    public void playSong(){
        try {
            backgroundPlayer.reset();
            soundPlayer.reset();
            songTitle = curSong.getTitle();
            String bgPath = curSong.getBackgroundId();
            String sndPath = curSong.getSoundId();
            Uri trackUri1 = Uri.fromFile(
                    new File(Environment.getExternalStorageDirectory() .getAbsolutePath()
                            + "/Android/data/" + getPackageName(), "files/" + bgPath));
            Uri trackUri2 = Uri.fromFile(
                    new File(Environment.getExternalStorageDirectory() .getAbsolutePath()
                            + "/Android/data/" + getPackageName(), "files/" + sndPath));
            backgroundPlayer.setDataSource(getApplicationContext(), trackUri1 );
            soundPlayer.setDataSource(getApplicationContext(), trackUri2 );
            // Listeners are registered before prepareAsync so that the prepared callback reaches
            // onPrepared.
            initMusicPlayer();
            // prepareAsync returns at once, and each player starts separately when its own
            // preparation finishes, so the two tracks may begin at slightly different moments.
            backgroundPlayer.prepareAsync();
            soundPlayer.prepareAsync();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    public void initMusicPlayer(){
        try {
            backgroundPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            backgroundPlayer.setOnPreparedListener(this);
            backgroundPlayer.setOnCompletionListener(this);
            backgroundPlayer.setOnErrorListener(this);
            soundPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            soundPlayer.setOnPreparedListener(this);
            soundPlayer.setOnCompletionListener(this);
            soundPlayer.setOnErrorListener(this);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Set by setSong; playSong reads the title and both file names from it.
     */
    Song curSong;
    public void setSong(Song song){
        this.curSong = song;
    }

    public void onCompletion(MediaPlayer mp) {}

    /**
     * Resets the failed player to Idle so a later playSong can load it again; returning false
     * makes the player call onCompletion, which does nothing here.
     */
    public boolean onError(MediaPlayer mp, int what, int extra) {
        try {
            mp.reset();
        } catch(Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    // Maps a 0-100 progress value onto a logarithmic volume curve
    public void setBackgroundVolume(int progress) {
        try {
            // Example: progress 90 gives log(10)/log(100) = 0.5, so volume 0.5; progress 50 gives
            // about 0.85, so volume about 0.15; progress 0 gives volume 0.
            float log1 = (float) (Math.log(100 - progress) / Math.log(100));
            backgroundPlayer.setVolume(1 - log1, 1 - log1);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void setSoundVolume(int progress) {
        try {
            // Uses the same curve as the background volume, applied only to the sound player.
            float log2 = (float) (Math.log(100 - progress) / Math.log(100));
            soundPlayer.setVolume(1 - log2, 1 - log2);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void onPrepared(MediaPlayer mp) {
        try {
            // mp is whichever player finished preparing, so this method runs once per player, and
            // the looping, volume and notification steps repeat on the second call; reusing
            // NOTIFY_ID replaces the first notification.
            mp.start();
            backgroundPlayer.setLooping(true);
            soundPlayer.setLooping(true);
            setBackgroundVolume(50);
            setSoundVolume(50);
            Intent notificationIntent = new Intent(this, MainActivity.class);
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Tapping the notification brings MainActivity forward and clears activities above it.
            PendingIntent pendInt = PendingIntent.getActivity(this, 0,
                    notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            NotificationManager notificationManager= (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            Notification.Builder builder = null;
            // From Android 8.0 a notification must name a channel, so the channel is created
            // before the builder that uses its ID.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                int importance = NotificationManager.IMPORTANCE_LOW;
                NotificationChannel mChannel = new NotificationChannel("M_CH_ID", "My Notifications" , importance);
                mChannel.setDescription("Channel description");
                notificationManager.createNotificationChannel(mChannel);
                builder = new Notification.Builder(this, "M_CH_ID");
            } else {
                builder =  new Notification.Builder(this);
            }
            builder.setContentIntent(pendInt)
                    .setSmallIcon(R.drawable.ic_action_playback_play)
                    .setTicker(songTitle)
                    .setOngoing(true)
                    .setContentTitle("Playing")
                    .setContentText(songTitle);
            Notification not = builder.build();
            startForeground(NOTIFY_ID, not);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lets a client bound in the same process reach the service object and call its methods
     * directly.
     */
    public class MusicBinder extends Binder {
        public MusicService getService() {
            return MusicService.this;
        }
    }

    public void pausePlayer(){
        try {
            backgroundPlayer.pause();
            soundPlayer.pause();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resumes both players; a paused player continues from where it stopped.
     */
    public void go(){
        try {
            backgroundPlayer.start();
            soundPlayer.start();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the foreground notification; the players themselves are released in onUnbind.
     */
    public void onDestroy() {
        try {
            stopForeground(true);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
}
