/*
 * Sets up the app's single window: a toolbar used as the action bar, with the user_frame container
 * holding whichever list is on screen. A fresh start fills the frame with the category list. The
 * menu's more-apps item swaps in the promotions list as a back-stack entry. The up arrow is routed
 * through onBackPressed, so it pops that entry like the back key.
 */
package com.caldedex.meditation;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.caldedex.meditation.fragments.FragmentCategory;
import com.caldedex.meditation.fragments.FragmentCrossPromotions;

/**
 * Launcher: the toolbar is the action bar, and user_frame holds the category list. The fragments
 * shown over it turn the up arrow on and off through enableViews.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // This runs only on a first creation; after recreation the fragment manager restores the
        // shown fragment itself, and replacing here would put a new category list over it.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.user_frame, new FragmentCategory()).commit();
        }
    }

    public void enableViews(boolean enable) {
        // getSupportActionBar is non-null only after setSupportActionBar in onCreate.
        getSupportActionBar().setDisplayHomeAsUpEnabled(enable);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // Up acts as back: it pops the top back-stack entry, and with none left the activity
            // finishes.
            onBackPressed();
            return true;
        }
        if (id == R.id.action_more_apps) {
            // addToBackStack lets back or up return to the category list; the first list was added
            // without it, so back from there leaves the app.
            getSupportFragmentManager().beginTransaction().replace(R.id.user_frame, new FragmentCrossPromotions()).addToBackStack(null).commit();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
