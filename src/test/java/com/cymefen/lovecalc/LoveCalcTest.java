/*
 * Robolectric tests that drive the LoveCalc activity through its screens: name input, ten
 * questions, result, and back to input. The small helpers at the top read view text and
 * visibility, press the single start button, and read the latest alert title. shownRow opens the
 * app's own copy of lovecalc.db to find the on-screen question's answers and scores. answer() uses
 * that row to steer the score sum, so tests can predict the result. Each test launches a fresh
 * activity, and the database must already be copied there before shownRow is called.
 */
package com.cymefen.lovecalc;

import static org.junit.Assert.assertArrayEquals;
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
import java.util.HashSet;
import java.util.Set;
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
        /**
         * Ordered so that RADIOS[i] is the button for the i-th entry of a question's
         * semicolon-separated answer and score lists; answer() clicks RADIOS[pick] on that basis.
         */
        private static final int[] RADIOS = {R.id.RadioButton01, R.id.RadioButton02, R.id.RadioButton03,
                R.id.RadioButton04, R.id.RadioButton05};

        private LoveCalc launch()
        {
            // setup() runs the activity through create, start and resume, so views, the copied
            // database and the Starter launch exist when this returns.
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
            // Yields null if the latest dialog was dismissed, so an expected title then fails the
            // assertEquals in the caller.
            return dialog.isShowing() ? shadowOf(dialog).getTitle().toString() : null;
        }

        // mode, answers and scores of the question on screen, from the app's copy of the database
        private String[] shownRow(LoveCalc app)
        {
            // Drops the "N. " numbering the label adds, so the text matches the question column
            // exactly.
            String question = text(app, R.id.QuestionLabel).replaceFirst("^\\d+\\. ", "");
            SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("lovecalc.db").getPath(),
                    null, SQLiteDatabase.OPEN_READONLY);
            Cursor c = db.rawQuery("SELECT mode, answer, score FROM love_test WHERE question = ?",
                    new String[] {question});
            // Fails the test if the on-screen question is not a row in the database copy.
            assertTrue(c.moveToFirst());
            String[] row = {c.getString(0), c.getString(1), c.getString(2)};
            c.close();
            db.close();
            return row;
        }

        // Picks the answer that keeps the sum of scores nearest -1, presses the button and returns
        // the new sum. Every question has a score below and one above, so ten answers end in -2..0:
        // with "ab" and "ba" (+8) that is 6..8, so the value 7.
        private int answer(LoveCalc app, int sum)
        {
            String[] scores = shownRow(app)[2].split(";");
            int pick = 0;
            // The strict < keeps the earlier answer on a tie. With sum 1 and scores 2 and -3,
            // |1+2+1|=4 and |1-3+1|=1, so -3 is picked and the new sum is -2.
            for(int i=1; i<scores.length; i++) {
            	if(Math.abs(sum + Integer.parseInt(scores[i]) + 1) < Math.abs(sum + Integer.parseInt(scores[pick]) + 1)) {
            		pick = i;
            	}
            }
            app.findViewById(RADIOS[pick]).performClick();
            press(app);
            return sum + Integer.parseInt(scores[pick]);
        }

        private void assertResultSeven(LoveCalc app)
        {
            // Result seven is drawn as three full hearts, one half and one empty, matching the
            // label (3.5).
            int[] hearts = {R.drawable.fill, R.drawable.fill, R.drawable.fill, R.drawable.half, R.drawable.empty};
            int[] images = {R.id.HeartImage1, R.id.HeartImage2, R.id.HeartImage3, R.id.HeartImage4, R.id.HeartImage5};
            for(int i=0; i<hearts.length; i++) {
            	// Compares the drawable resource each heart's background was built from, not just
            	// its visibility.
            	assertEquals(hearts[i], shadowOf(app.findViewById(images[i]).getBackground()).getCreatedFromResId());
            }
            assertEquals("(3.5)", text(app, R.id.HeartLabel));
            assertTrue(shown(app, R.id.ImageLayout));
        }

        @Test
        public void launchShowsNameInputAndOpensStarter()
        {
            LoveCalc app = launch();

            assertTrue(shown(app, R.id.InputLayout));
            assertFalse(shown(app, R.id.TestLayout));
            assertEquals("开始测试", text(app, R.id.StartButton));
            assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, app.getRequestedOrientation());
            // The database is copied into the app's database path during launch, before any
            // question is shown.
            assertTrue(app.getDatabasePath("lovecalc.db").exists());
            // LoveCalc starts the Starter screen itself on launch.
            assertEquals(Starter.class.getName(),
                    shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        }

        @Test
        public void outdatedDatabaseIsCopiedAgain()
        {
            // First launch creates the file; it is then replaced by an empty database, which the
            // next launch must spot and copy over again, or no first question could appear.
            File dbFile = launch().getDatabasePath("lovecalc.db");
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

            // Advancing the main looper clock by DELAY runs the posted finish().
            shadowOf(Looper.getMainLooper()).idleFor(Starter.DELAY, TimeUnit.MILLISECONDS);

            assertTrue(starter.isFinishing());
        }

        @Test
        public void menuOpensAboutAndHelp()
        {
            LoveCalc app = launch();
            app.openOptionsMenu();
            Menu menu = shadowOf(app).getOptionsMenu();

            // Each row gives the title string, icon drawable and dialog message string, in menu
            // order.
            int[][] items = {{R.string.app_about, R.drawable.about, R.string.about_corp},
                    {R.string.app_help, R.drawable.help, R.string.app_help_info}};
            for(int i=0; i<items.length; i++) {
            	MenuItem item = menu.getItem(i);
            	assertEquals(app.getString(items[i][0]), item.getTitle());
            	assertEquals(items[i][1], shadowOf(item.getIcon()).getCreatedFromResId());

            	// Selecting the item must open a dialog whose title equals the item title.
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
            // Centre of the button in window coordinates, so the dispatched touch lands on it.
            float x = at[0] + button.getWidth() / 2f, y = at[1] + button.getHeight() / 2f;
            long now = SystemClock.uptimeMillis();
            app.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
            app.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
            // The click from ACTION_UP is posted, so the looper must run before the alert exists.
            shadowOf(Looper.getMainLooper()).idle();
            // With both fields empty, the click produces the missing-first-name alert.
            assertEquals("请输入姓名", alertTitle());

            app.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

            assertTrue(app.isFinishing());
            // Back not only finishes the activity but kills the process; ShadowProcess records the
            // kill.
            assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        }

        @Test
        public void startChecksNamesThenShowsFirstQuestion()
        {
            LoveCalc app = launch();
            // Each row holds the first name, the second name and the expected alert title. A
            // whitespace-only first name counts as missing, and equal names are refused.
            String[][] bad = {{" ", "ba", "请输入姓名"}, {"ab", "", "请输入对方姓名"}, {"ab", "ab", "姓名不能相同"}};
            for(String[] names : bad) {
            	start(app, names[0], names[1]);
            	assertEquals(names[2], alertTitle());
            	// A refused start leaves the input screen up.
            	assertTrue(shown(app, R.id.InputLayout));
            }

            start(app, "ab", "ba");

            assertFalse(shown(app, R.id.InputLayout));
            assertTrue(shown(app, R.id.TestLayout));
            assertEquals("ab V.S. ba", text(app, R.id.NameLabel));
            assertTrue(text(app, R.id.QuestionLabel).startsWith("1. "));
            // The first question always comes from mode 0.
            assertEquals("0", shownRow(app)[0]);
            assertEquals("下一题", text(app, R.id.StartButton));
        }

        @Test
        public void answerNeededForNextQuestion()
        {
            LoveCalc app = launch();
            start(app, "ab", "ba");
            String first = text(app, R.id.QuestionLabel);

            // Pressing with no answer checked gives an alert and keeps the same question.
            press(app);
            assertEquals("您还没有回答呢", alertTitle());
            assertEquals(first, text(app, R.id.QuestionLabel));

            app.findViewById(RADIOS[0]).performClick();
            press(app);
            assertTrue(text(app, R.id.QuestionLabel).startsWith("2. "));
            // The checked answer is cleared after moving on.
            assertFalse(((RadioButton) app.findViewById(RADIOS[0])).isChecked());
        }

        @Test
        public void tenAnswersShowResult()
        {
            LoveCalc app = launch();
            start(app, "ab", "ba");
            int sum = 0;
            int[] modes = new int[6];
            Set<String> questions = new HashSet<String>();
            for(int n=1; n<=LoveCalc.CNT; n++) {
            	assertTrue(text(app, R.id.QuestionLabel).startsWith(n + ". "));
            	// Used only to collect distinct question texts across the ten rounds.
            	questions.add(text(app, R.id.QuestionLabel).substring(3));
            	String[] row = shownRow(app);
            	// Counts questions per mode, indexed by the mode column 0..5.
            	modes[Integer.parseInt(row[0])]++;
            	int answers = row[1].split(";").length;
            	for(int i=0; i<RADIOS.length; i++) {
            		// Only as many radio buttons are shown as the row has answers.
            		assertEquals(i < answers, shown(app, RADIOS[i]));
            	}
            	if(n == LoveCalc.CNT) {
            		// unanswered, the last question stays up
            		assertEquals("完成测试", text(app, R.id.StartButton));
            		press(app);
            		assertEquals("您还没有回答呢", alertTitle());
            		assertTrue(text(app, R.id.QuestionLabel).startsWith(n + ". "));
            		assertFalse(shown(app, R.id.ResultLabel));
            	}
            	sum = answer(app, sum);
            }

            // The ten questions always split over the modes as 1, 0, 1, 1, 6, 1.
            assertArrayEquals(new int[] {1, 0, 1, 1, 6, 1}, modes);
            assertEquals(LoveCalc.CNT, questions.size());
            // answer() leaves sum in -2..0, so (sum+8+15)/3 is 21/3, 22/3 or 23/3, all 7 in
            // integer division.
            assertEquals(7, (sum + 8 + 15) / 3);
            assertResultSeven(app);
            // On the result screen the answer buttons are hidden.
            assertFalse(shown(app, R.id.AnswerGroup));
            String result = text(app, R.id.ResultLabel);
            assertTrue(result.startsWith("测试结果：\n我的思想如同黄河第9999条分支上的臭水沟一般清澈"));
            assertTrue(result.endsWith("\n\n结果仅供娱乐，不具有任何实际参考意义，请勿当真！如有雷同，纯属巧合！"));
            assertEquals("再测试一次", text(app, R.id.StartButton));
        }

        @Test
        public void testAgainStartsAfresh()
        {
            LoveCalc app = launch();
            start(app, "ab", "ba");
            for(int n=0; n<LoveCalc.CNT; n++) {
            	// nearest to -1 from -20: the highest answer each time
            	answer(app, -20);
            }
            // best answers and names near alike score above 15: the best result
            assertEquals("(5.0)", text(app, R.id.HeartLabel));
            assertTrue(text(app, R.id.ResultLabel).contains("本世纪御赐真诚金牌获得者！"));

            // From the result screen the button returns to name input.
            press(app);
            assertTrue(shown(app, R.id.InputLayout));
            assertFalse(shown(app, R.id.TestLayout));

            // The names stay in the fields, so one press starts again at question 1.
            press(app);
            assertTrue(text(app, R.id.QuestionLabel).startsWith("1. "));
            assertTrue(shown(app, R.id.AnswerGroup));
            assertFalse(shown(app, R.id.ResultLabel));
            int sum = 0;
            for(int n=0; n<LoveCalc.CNT; n++) {
            	sum = answer(app, sum);
            }
            // Getting seven again shows the earlier high score did not carry into the new round.
            assertResultSeven(app);
        }
}
