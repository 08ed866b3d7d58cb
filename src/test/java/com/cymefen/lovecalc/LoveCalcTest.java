package com.cymefen.lovecalc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class LoveCalcTest
{
        private LoveCalc launch()
        {
            return Robolectric.buildActivity(LoveCalc.class).setup().get();
        }

        private String text(LoveCalc app, int id)
        {
            return ((TextView) app.findViewById(id)).getText().toString();
        }

        private boolean shown(LoveCalc app, int id)
        {
            return app.findViewById(id).getVisibility() == View.VISIBLE;
        }

        private void press(LoveCalc app)
        {
            app.findViewById(R.id.StartButton).performClick();
        }

        private void start(LoveCalc app, String name1, String name2)
        {
            ((EditText) app.findViewById(R.id.InputEdit1)).setText(name1);
            ((EditText) app.findViewById(R.id.InputEdit2)).setText(name2);
            press(app);
        }

        private String alertTitle()
        {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            return dialog.isShowing() ? shadowOf(dialog).getTitle().toString() : null;
        }

        @Test
        public void launchShowsNameInputAndOpensStarter()
        {
            LoveCalc app = launch();

            assertTrue(shown(app, R.id.InputLayout));
            assertFalse(shown(app, R.id.TestLayout));
            assertEquals("开始测试", text(app, R.id.StartButton));
            assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, app.getRequestedOrientation());
            assertTrue(app.getDatabasePath("lovecalc.db").exists());
            assertEquals(Starter.class.getName(),
                    shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        }

        @Test
        public void outdatedDatabaseIsCopiedAgain()
        {
            File dbFile = new File(launch().getDatabasePath("lovecalc.db").getPath());
            dbFile.delete();
            SQLiteDatabase.openOrCreateDatabase(dbFile, null).close();

            LoveCalc app = launch();
            start(app, "ab", "ba");

            assertTrue(text(app, R.id.QuestionLabel).startsWith("1. "));
        }

        @Test
        public void starterClosesByItself()
        {
            Starter starter = Robolectric.buildActivity(Starter.class).setup().get();
            assertFalse(starter.isFinishing());

            shadowOf(Looper.getMainLooper()).idleFor(Starter.DELAY, TimeUnit.MILLISECONDS);

            assertTrue(starter.isFinishing());
        }

        @Test
        public void menuOpensAboutAndHelp()
        {
            LoveCalc app = launch();
            app.openOptionsMenu();
            Menu menu = shadowOf(app).getOptionsMenu();

            int[][] items = {{R.string.app_about, R.drawable.about, R.string.about_corp},
                    {R.string.app_help, R.drawable.help, R.string.app_help_info}};
            for(int i=0; i<items.length; i++) {
            	MenuItem item = menu.getItem(i);
            	assertEquals(app.getString(items[i][0]), item.getTitle());
            	assertEquals(items[i][1], shadowOf(item.getIcon()).getCreatedFromResId());

            	app.onOptionsItemSelected(item);
            	AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            	assertEquals(app.getString(items[i][0]), shadowOf(dialog).getTitle());
            	assertEquals(app.getString(items[i][2]), shadowOf(dialog).getMessage());
            }
        }

        @Test
        public void touchReachesButtonAndBackKeyEndsApp()
        {
            LoveCalc app = launch();
            View button = app.findViewById(R.id.StartButton);
            int[] at = new int[2];
            button.getLocationInWindow(at);
            float x = at[0] + button.getWidth() / 2f, y = at[1] + button.getHeight() / 2f;
            long now = SystemClock.uptimeMillis();
            app.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
            app.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("请输入姓名", alertTitle());

            app.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

            assertTrue(app.isFinishing());
            assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        }
}
