/*
 * Shows a splash image picked by the current screen orientation, then after 3000 ms opens
 * AppActivity with no transition animation and finishes itself. The Handler made in onCreate is
 * shared with onDestroy, which drops the pending launch if the activity goes away first. onKeyDown
 * returns false for every key without calling the superclass.
 */
package com.midatec;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import jp.co.dalrenex.seadog.AppActivity;

public class start extends Activity {
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LinearLayout ll = new LinearLayout(this);
        ll.setOrientation(LinearLayout.VERTICAL);    // ここで vertical を指定
        // These RelativeLayout params are replaced, because addContentView below attaches the view
        // with its own FrameLayout params.
        ll.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ll.setGravity(Gravity.CENTER_HORIZONTAL);

        ImageView iv1 = new ImageView(this);
        // Any orientation other than portrait, including landscape or undefined, falls to the
        // second drawable.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
             //縦向き
            iv1.setBackgroundResource(R.drawable.start);
        } else {
             //横向き
            iv1.setBackgroundResource(R.drawable.start_2);
        }

        ll.addView(iv1);
        FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        p.gravity = Gravity.CENTER;
        addContentView(ll, p);
        
        // The Handler is created on the main thread, so the delayed Runnable also runs there and
        // may start activities.
        handler = new Handler();
        handler.postDelayed(new Runnable(){
            @Override
            public void run() {
                startActivity(new Intent(start.this, AppActivity.class));
                // Passing 0 for both animations switches off the transition between this screen
                // and AppActivity.
                overridePendingTransition(0, 0);
                finish();
            }
        }, 3000);

    }

    @Override
    protected void onDestroy() {
        // A null token removes every pending callback and message, so if the activity is destroyed
        // within the 3000 ms, the delayed launch of AppActivity never runs.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
 
        // キー入力は処理しない
 
        return false;
    }
}
