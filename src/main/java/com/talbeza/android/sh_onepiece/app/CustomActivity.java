package com.talbeza.android.sh_onepiece.app;

import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;

import com.talbeza.android.sh_onepiece.PBApplication;

/**
 * Base of the app's screens. It is an AppCompatActivity, so the store views and androidx
 * fragments these screens host can reach the support fragment manager.
 */
public class CustomActivity extends AppCompatActivity {

    /**
     * Prepares the window before super.onCreate: the screen draws its own header, so the window
     * gets no title or action bar.
     */
    public void prepareCreate() {
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * The screen in front is the one the purchase dialogs are shown on (MainActivity, which is no
     * CustomActivity, sets itself).
     */
    @Override
    protected void onResume() {
        super.onResume();
        ((PBApplication) getApplication()).getPurchaseContentsManager().setActivity(this);
    }
}
