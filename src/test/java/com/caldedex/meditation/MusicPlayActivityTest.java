/*
 * Exercises the player screen reached through the launcher's Focus / Clear Mind row, with the
 * device faked: storage permission granted, bindService answered by a MusicService run through a
 * Robolectric controller, and two 60-second media entries for the files the screen downloads into
 * the app's external files folder. Every MediaPlayer created is captured in creation order; the
 * data-source checks fix index 0 as the background track and index 1 as the sound track. Tests
 * call open, or play, which opens and then taps start. Downloads are compared with stubs/bucket,
 * and the storage.bucket system property, cleared after each test, can point the bucket elsewhere.
 */
package com.caldedex.meditation;

import static com.caldedex.meditation.MainActivityTest.idle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.caldedex.meditation.services.MusicService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The player of the second song of "Focus": download, play, pause, volumes, leaving, connectivity and ads. */
@RunWith(RobolectricTestRunner.class)
public class MusicPlayActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled by the create listener; assertState and the volume test read exactly indexes 0 and 1.
     */
    private final List<MediaPlayer> players = new ArrayList<>();
    /**
     * Its binder is handed to every bindService for MusicService; the up test unbinds and destroys
     * it by hand as the host would.
     */
    private ServiceController<MusicService> service;
    private MainActivity main;
    private ActivityController<MusicPlayActivity> controller;
    private MusicPlayActivity activity;
    /**
     * Where the player is expected to write its downloads, under Android/data/<package>/files on
     * external storage.
     */
    private File background, sound;

    /** The device's part: the permission, the service to bind and the media it can play. */
    @Before
    public void device() {
        // Granted before any activity is built so the download path is taken; downloadErrorPaths
        // denies it for one open.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Fires for every MediaPlayer created, including those of earlier opens within the same
        // test.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        service = Robolectric.buildService(MusicService.class).create();
        // Any bindService for this component connects straight to the service's binder.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MusicService.class), service.get().onBind(null));
        File files = new File(Environment.getExternalStorageDirectory(), "Android/data/" + app.getPackageName() + "/files");
        background = new File(files, "focus_beta.wav");
        sound = new File(files, "focus_wind.wav");
        for (File file : new File[]{background, sound}) {
            // The shadow rejects data sources with no registered MediaInfo; each is given a 60000
            // ms duration and no preparation delay.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.fromFile(file)), new ShadowMediaPlayer.MediaInfo(60_000, 0));
        }
    }

    @After
    public void defaultBucket() {
        // Restores the default bucket after downloadErrorPaths points it at an empty folder.
        System.clearProperty("storage.bucket");
    }

    private void open() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // Reuses the launcher's tap path so the player gets exactly the intent a real tap builds;
        // setup takes the player through resume, which starts the download.
        controller = Robolectric.buildActivity(MusicPlayActivity.class, MainActivityTest.openSong(main, 1, 1)).setup();
        activity = controller.get();
        idle();
    }

    private void play() {
        open();
        activity.findViewById(R.id.btn_start).performClick();
        idle();
    }

    private String snackbar() {
        TextView text = activity.findViewById(R.id.snackbar_text);
        // Null when no snackbar text is visible, so tests can assert its absence; a leftover text
        // view is ignored through isShown.
        return text == null || !text.isShown() ? null : text.getText().toString();
    }

    /**
     * Icons are compared by constant state because getDrawable returns a new instance on each
     * call.
     */
    private void assertState(boolean playing, int icon) {
        assertEquals(playing, players.get(0).isPlaying());
        assertEquals(playing, players.get(1).isPlaying());
        assertSame(ContextCompat.getDrawable(activity, icon).getConstantState(),
                ((ImageView) activity.findViewById(R.id.img_play)).getDrawable().getConstantState());
        assertEquals(playing, ((AnimationDrawable) activity.findViewById(R.id.imageView1).getBackground()).isRunning());
    }

    @Test
    public void downloadsBothMissingFilesFromTheBucketThenWiresStart() throws Exception {
        open();
        // Both downloads finish within setup and idle, so two toasts have been shown, files match
        // the stub bucket byte for byte, and the progress bar is gone before start is wired.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("Downloading File! Please Wait.", ShadowToast.getTextOfLatestToast());
        assertArrayEquals(Files.readAllBytes(new File("stubs/bucket/meditation/focus_beta.wav").toPath()), Files.readAllBytes(background.toPath()));
        assertArrayEquals(Files.readAllBytes(new File("stubs/bucket/meditation/focus_wind.wav").toPath()), Files.readAllBytes(sound.toPath()));
        assertEquals(View.GONE, activity.findViewById(R.id.pb).getVisibility());
        assertTrue(activity.findViewById(R.id.btn_start).hasOnClickListeners());
    }

    @Test
    public void downloadErrorPaths() throws Exception {
        // no network: the snackbar, and nothing is fetched
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        // Kept so the network can be restored later in the test.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // A null active network is what the activity treats as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        open();
        assertEquals("No internet Connection", snackbar());
        // Offline, not even the download toast appears.
        assertEquals(0, ShadowToast.shownToastCount());
        assertFalse(background.exists());

        // no storage permission: it is asked for, and nothing else happens
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A second open builds a fresh launcher and player; the first activity stays alive.
        open();
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // The network is still null, yet no snackbar shows, so the permission check comes before
        // the connectivity check.
        assertNull(snackbar());
        assertFalse(activity.findViewById(R.id.btn_start).hasOnClickListeners());

        // the bucket lacks the file, and the system's sticky connectivity broadcast comes on
        // resume while it is fetched: one download, one toast of its failure, the screen closes
        shadowOf(app).clearRegisteredReceivers(); // the players opened above are left
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(connectivity).setActiveNetworkInfo(network);
        // A sticky broadcast is redelivered to every receiver registered later, so the player's
        // connectivity receiver fires on resume while the first fetch runs; the two toasts below
        // show it starts no second download.
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // An empty temporary folder as the bucket, so the file lookup fails.
        System.setProperty("storage.bucket", Files.createTempDirectory("empty-bucket").toString());
        open();
        // Two toasts: the download notice and its failure, after which the activity finishes
        // itself.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("Exception occured in downloading file", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void startPlaysBothFilesLoopingWithTheOngoingNotification() {
        play();
        assertEquals(View.GONE, activity.findViewById(R.id.btn_start).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.img_play).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.img_volume_control).getVisibility());
        // Each player is checked against its own file, background on 0 and sound on 1.
        assertEquals(DataSource.toDataSource(app, Uri.fromFile(background)), shadowOf(players.get(0)).getDataSource());
        assertEquals(DataSource.toDataSource(app, Uri.fromFile(sound)), shadowOf(players.get(1)).getDataSource());
        assertTrue(players.get(0).isLooping() && players.get(1).isLooping());
        assertState(true, R.drawable.btn_pause);

        // get(0) relies on the service having posted this single notification.
        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertEquals("Playing", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Clear Mind", notification.extras.getString(Notification.EXTRA_TEXT));
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        // The notification's content intent reopens the launcher, not the player.
        assertEquals(MainActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void playTogglesPauseAndResumeOfBothPlayersAndTheAnimation() {
        play();
        View toggle = activity.findViewById(R.id.img_play);
        // No idle between clicks: pause and resume must take effect synchronously.
        toggle.performClick();
        assertState(false, R.drawable.btn_play);
        toggle.performClick();
        assertState(true, R.drawable.btn_pause);
    }

    @Test
    public void volumeControlShowsTheSeekBarsAndEachSetsItsOwnPlayer() {
        play();
        View control = activity.findViewById(R.id.img_volume_control);
        View volumes = activity.findViewById(R.id.ll_play);
        // The first click reveals the volume panel; the second one below hides it.
        control.performClick();
        assertEquals(View.VISIBLE, volumes.getVisibility());

        // Read before the change, to show that the background bar leaves the sound player's volume
        // exactly as it was.
        float soundVolume = shadowOf(players.get(1)).getLeftVolume();
        ((SeekBar) activity.findViewById(R.id.seekBarBackground)).setProgress(99);
        // Progress 99 must give the background player full volume, within 1e-6.
        assertEquals(1f, shadowOf(players.get(0)).getLeftVolume(), 1e-6);
        assertEquals(soundVolume, shadowOf(players.get(1)).getLeftVolume(), 0);
        ((SeekBar) activity.findViewById(R.id.seekBarSound)).setProgress(0);
        // Progress 0 silences only the sound player; the background stays at full volume.
        assertEquals(0f, shadowOf(players.get(1)).getLeftVolume(), 1e-6);
        assertEquals(1f, shadowOf(players.get(0)).getLeftVolume(), 1e-6);

        control.performClick();
        assertEquals(View.GONE, volumes.getVisibility());
    }

    @Test
    public void upClosesThePlayerStopsBothPlayersAndRemovesTheNotification() {
        play();
        // Up only finishes the player; the rest of its lifecycle is driven by hand below.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
        // Pause, stop and destroy must run for the activity to stop the service and release its
        // one connection.
        controller.pause().stop().destroy();
        assertEquals(MusicService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());

        // the host's part: stopped and with no client left, the service is unbound and destroyed
        service.unbind().destroy();
        // END is the state after release(), reached on both players once the service is destroyed.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(1)).getState());
        assertTrue(shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());
    }

    @Test
    public void connectionLostShowsTheSnackbarAndRegainedFetchesTheMissingFiles() {
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // Offline before open, so nothing downloads until the network returns.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        open();
        // Delivered to the player's receiver only after idle runs the queue.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertEquals("Lost Internet Connection", snackbar());
        assertFalse(background.exists());
        // Kept so the regained message is read from the same snackbar view.
        TextView bar = activity.findViewById(R.id.snackbar_text);

        // Restoring the network and rebroadcasting must fetch both missing files and wire start.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertEquals("Internet Connected", bar.getText().toString());
        assertTrue(background.exists() && sound.exists());
        assertTrue(activity.findViewById(R.id.btn_start).hasOnClickListeners());
    }

    @Test
    public void bannersGetNoAdAndBothScreensStayUsable() {
        // Both banners are expected to end hidden while the launcher keeps Focus's two songs and
        // the player still gets its start listener.
        open();
        assertEquals(View.GONE, main.findViewById(R.id.adView).getVisibility());
        assertEquals(2, ((ListView) main.findViewById(R.id.song_list)).getChildCount());
        assertEquals(View.GONE, activity.findViewById(R.id.adView).getVisibility());
        assertTrue(activity.findViewById(R.id.btn_start).hasOnClickListeners());
    }
}
