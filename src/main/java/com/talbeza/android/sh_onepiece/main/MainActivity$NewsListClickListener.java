/*
 * Click listener that opens the news list screen with an explicit Intent started from the main
 * activity it holds.
 */
package com.talbeza.android.sh_onepiece.main;

import android.content.Intent;
import android.view.View;

import com.talbeza.android.sh_onepiece.news.NewsListActivity;

public class MainActivity$NewsListClickListener implements View.OnClickListener {

    public final MainActivity activity;

    public MainActivity$NewsListClickListener(MainActivity mainActivity) {
        activity = mainActivity;
    }

    public void onClick(View view) {
        Intent intent = new Intent(activity, NewsListActivity.class);
        activity.startActivity(intent);
    }
}
