/*
 * Stand-in for JmAdV2, the banner class of the ad SDK that LoveCalc uses (an ad service, not
 * rebuilt here). It has only the members LoveCalc calls, shows no ad, and handles no key or
 * touch, so that both reach the activity.
 */
package com.cymefen.lovecalc;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class JmAdV2
{
        public JmAdV2(Activity activity, int type, boolean test, RelativeLayout layout)
        {
        }

        public void setForceTime(int seconds)
        {
        }

        public void startAd()
        {
        }

        public boolean onKeyDown(int keyCode, KeyEvent event)
        {
            return false;
        }

        public boolean dispatchTouchEvent(MotionEvent ev)
        {
            return false;
        }
}
