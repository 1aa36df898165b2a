/*
 * Drives the launcher activity under Robolectric through its category list, a category's songs,
 * the player launch and the more-apps list, and checks the rows and intents that result. Each test
 * builds a fresh activity and drains the main looper, because rows and screen changes only appear
 * after queued work runs. The static helpers are also used by the player tests, which reach the
 * player by the same taps. openSong needs an activity whose category list is already on screen.
 */
package com.caldedex.meditation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The launcher's screens: categories, a category's songs and More apps. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Rebuilt before every test, so no screen state from one test reaches another.
     */
    private MainActivity activity;

    @Before
    public void start() {
        // setup() takes the activity through create, start, resume and visible; the idle that
        // follows lets posted work lay out the list rows.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
    }

    static void idle() {
        // Runs every task queued on the paused main looper; without it the RecyclerView and
        // ListView children counted below would not exist yet.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The view is cast to TextView, so the id must name a TextView inside the row, or a
     * ClassCastException ends the test.
     */
    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Taps the image of a row of the category list. */
    static void openCategory(MainActivity activity, int row) {
        RecyclerView categories = activity.findViewById(R.id.rv_categories);
        // getChildAt only counts laid-out children, so the row must be on screen; the click goes
        // to the row's image, which is where the category opens from.
        categories.getChildAt(row).findViewById(R.id.post_img).performClick();
        idle();
    }

    /** What tapping a song of a category starts. */
    static Intent openSong(MainActivity main, int category, int song) {
        openCategory(main, category);
        ListView songs = main.findViewById(R.id.song_list);
        // The index is passed as both position and id. getNextStartedActivity returns null if the
        // tap started nothing, and it consumes the recorded intent.
        songs.performItemClick(songs.getChildAt(song), song, song);
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void startShowsOneRowPerDistinctTypeInOrderOfFirstAppearance() {
        RecyclerView categories = activity.findViewById(R.id.rv_categories);
        // Three rows in first-appearance order is the expected result even if the data repeats a
        // type.
        String[] types = {"Sleep", "Focus", "Relax"};
        assertEquals(types.length, categories.getChildCount());
        for (int i = 0; i < types.length; i++) {
            assertEquals(types[i], text(categories.getChildAt(i), R.id.title_text));
            // Category rows carry their picture as the image view's background, not as its
            // drawable.
            assertNotNull(categories.getChildAt(i).findViewById(R.id.post_img).getBackground());
        }
    }

    @Test
    public void categoryShowsItsSongsOverItsBackgroundAndUpReturnsToTheList() {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // The list screen shows no up arrow; it appears only once a category is open.
        assertNull(toolbar.getNavigationIcon());
        // Row 1 is "Focus", whose two songs are checked next.
        openCategory(activity, 1);

        ListView songs = activity.findViewById(R.id.song_list);
        assertEquals(2, songs.getChildCount());
        assertEquals("Study Flow", text(songs.getChildAt(0), R.id.tv_title));
        assertEquals("Beta tones with a stream", text(songs.getChildAt(0), R.id.tv_detail));
        assertEquals("Clear Mind", text(songs.getChildAt(1), R.id.tv_title));
        assertNotNull(activity.findViewById(R.id.ll_main).getBackground());
        assertNotNull(toolbar.getNavigationIcon());

        // Home is the toolbar's up button; it must remove the song list from the view tree and
        // bring back the category rows.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        idle();
        assertNull(activity.findViewById(R.id.song_list));
        RecyclerView categories = activity.findViewById(R.id.rv_categories);
        assertEquals("Sleep", text(categories.getChildAt(0), R.id.title_text));
        assertNull(toolbar.getNavigationIcon());
    }

    @Test
    public void tappingASongOpensThePlayerWithItsTitleDetailAndBackground() {
        // Category 1, song 1 is "Focus" / "Clear Mind"; the intent is passed unchanged to a new
        // player, so title, detail and background must all travel inside it.
        Intent intent = openSong(activity, 1, 1);
        assertEquals(MusicPlayActivity.class.getName(), intent.getComponent().getClassName());
        MusicPlayActivity player = Robolectric.buildActivity(MusicPlayActivity.class, intent).setup().get();
        assertEquals("Clear Mind", ((TextView) player.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("Beta tones with light wind", ((TextView) player.findViewById(R.id.tv_detail)).getText().toString());
        assertNotNull(player.findViewById(R.id.ll_main).getBackground());
    }

    @Test
    public void moreAppsListsTheAppsAndARowOpensItsStorePage() {
        // More apps reuses the rv_categories list for its app rows.
        shadowOf(activity).clickMenuItem(R.id.action_more_apps);
        idle();
        RecyclerView apps = activity.findViewById(R.id.rv_categories);
        assertEquals(2, apps.getChildCount());
        assertEquals("Breathing Coach", text(apps.getChildAt(0), R.id.title_text));
        assertEquals("Sleep Timer", text(apps.getChildAt(1), R.id.title_text));
        // App rows set their icon as the image's drawable, unlike category rows, which use the
        // background.
        assertNotNull(((ImageView) apps.getChildAt(1).findViewById(R.id.post_img)).getDrawable());

        // The click target is rl_view_top of row 1, which must start a VIEW intent for the store
        // page of that app's package.
        apps.getChildAt(1).findViewById(R.id.rl_view_top).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.caldedex.sleeptimer", store.getDataString());

        // Back from the more-apps list must restore the categories, with "Sleep" first again.
        activity.onBackPressed();
        idle();
        assertEquals("Sleep", text(((RecyclerView) activity.findViewById(R.id.rv_categories)).getChildAt(0), R.id.title_text));
    }

    @Test
    public void storeRowFallsBackToTheWebPageWhenNoAppHandlesMarketLinks() {
        Application app = RuntimeEnvironment.getApplication();
        // With activity checking on, startActivity throws for an intent no activity resolves, so
        // the market link fails and only the web link, given a resolver below, can start.
        shadowOf(app).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.caldedex.breathing"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "org.example.browser";
        browser.activityInfo.name = "org.example.browser.Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, browser);

        shadowOf(activity).clickMenuItem(R.id.action_more_apps);
        idle();
        ((RecyclerView) activity.findViewById(R.id.rv_categories)).getChildAt(0).performClick();
        // Row 0 is "Breathing Coach", whose web store page is the only resolvable target.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(web.getDataString(), started.getDataString());
        // Exactly one start is recorded: the fallback, not the failed market attempt.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
