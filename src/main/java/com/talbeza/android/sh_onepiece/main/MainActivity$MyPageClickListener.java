/*
 * Click listener that opens the my page screen with its own open and stay animations.
 */
package com.talbeza.android.sh_onepiece.main;

import android.content.Intent;
import android.view.View;

import com.talbeza.android.sh_onepiece.R;
import com.talbeza.android.sh_onepiece.mypage.MyPageActivity;

public class MainActivity$MyPageClickListener implements View.OnClickListener
{
    public final MainActivity activity;
    
    public MainActivity$MyPageClickListener(final MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View view) {
        // The intent is built from the application context but started from the activity.
        final Intent intent = new Intent(activity.getApplicationContext(), MyPageActivity.class);
        activity.startActivity(intent);
        // This must follow startActivity for the open and stay animations to apply to this launch.
        activity.overridePendingTransition(R.anim.mypage_open_animation, R.anim.mypage_stay_animation);
    }
}
