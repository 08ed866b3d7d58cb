package com.cymefen.lovecalc;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

// start screen: shows the app's name, then closes by itself, back to LoveCalc
public class Starter extends Activity
{
        // how long the start screen stays, in ms
        public static final int DELAY = 2000;

        @Override
        public void onCreate(Bundle savedInstanceState)
        {
            super.onCreate(savedInstanceState);

            TextView name = new TextView(this);
            name.setText(R.string.app_name);
            name.setTextSize(32);
            name.setGravity(Gravity.CENTER);
            setContentView(name);

            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            	public void run() {
            		finish();
            	}
            }, DELAY);
        }
}
