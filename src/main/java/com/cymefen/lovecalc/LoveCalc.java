/*
 * Runs a two-name quiz: it draws ten questions from a bundled SQLite database, shows each with up
 * to five answer choices, and adds the score tied to each picked answer. One button drives every
 * stage through mStatus: name entry, stepping through questions, showing the result, and
 * restarting. At the end the total is nudged by a value derived from each name's bytes, mapped to
 * 0..10, and shown as hearts with one of eleven comment strings. The database file is copied from
 * assets when absent, and the mAd object gets first claim on key and touch events.
 */
package com.cymefen.lovecalc;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Random;

public class LoveCalc extends Activity
{
    	// show how many question
    	public static final int CNT = 10;
    	
    	// database name and version
    	private static final String DB_NAME = "lovecalc.db";
        private static final int DB_VERSION = 1;
        
        // disclaimer shown below the result
        private static final String DECLARE = "结果仅供娱乐，不具有任何实际参考意义，请勿当真！如有雷同，纯属巧合！";
        
        // how many radiobutton
        private static final int RBCNT = 5;
        
        // how many heart image
        private static final int HTCNT = 5;
        
        // 测试状态
        private static final int ST_WAIT = 0;
        /**
         * Stages advance ST_WAIT -> ST_TEST -> ST_RESULT -> ST_RESTART -> ST_WAIT, set by
         * startTest, doNextQuestion, doResultShow and doRestart; mOkListener dispatches on them.
         */
        private static final int ST_TEST = 1;
        private static final int ST_RESULT = 2;
        private static final int ST_RESTART = 3;
        
        // 真诚二字的各种回答
        private static final String COMMENT[] = {
        	/* 真诚 : 0 */ "曾经有真诚二字放在我的面前，我没有珍惜；失去之后，我也没有觉得后悔，如果上天给我重来一次的机会，我会说三个字：我不后悔；如果非要加上一个期限，我希望是一万年！",
        	/* 真诚 : 1 */ "我来自火星，俺那疙瘩文字比较少，谁能给我介绍一下真诚是什么？",
        	/* 真诚 : 2 */ "真诚，那是小时候的事情了，我现在的字典已经被社会一遍一遍的格式化过了...",
        	/* 真诚 : 3 */ "如果有人问，请别忘了告诉他/她，我也曾经真诚过...",
        	/* 真诚 : 4 */ "神啊救救我吧，我还可以挽救的！",
        	/* 真诚 : 5 */ "我常常生活在矛盾中，徘徊在真实和谎言之间，虽然你未必觉得",
        	/* 真诚 : 6 */ "5000年文化，深刻的领略了中庸知道，不过，我太过平凡了，只是大千世界和别人完全雷同一粒沙子",
        	/* 真诚 : 7 */ "我的思想如同黄河第9999条分支上的臭水沟一般清澈，所有恶意的欺骗都舆情监控系统无情的拦截了~~",
        	/* 真诚 : 8 */ "请看着我清澈的眼神（忽略眼镜上灰尘），连偶尔善意的谎言也看不到吧？",
        	/* 真诚 : 9 */ "从小功课全优，长大了十全十美，如此给力的我，凤姐都是我的粉丝，用不着干一边WC一遍读圣经了",
        	/* 真诚 : 10*/ "本世纪御赐真诚金牌获得者！我其实很怕外敌入侵，因为即使面对鬼子，我也不知道如何组织谎言，恐怕只能被杀头了"
        };
        
        // UI component
        private RelativeLayout mInputLayout;	// 姓名输入界面
        private RelativeLayout mTestLayout;		// 测试界面
        private EditText mNameEdit1;			// 姓名输入框1
        private EditText mNameEdit2;			// 姓名输入框2
        private Button mGoBtn;					// 开始、下一题、重新开始按钮
        private TextView mNameLabel;			// 两人姓名
        private TextView mQuestionLabel;		// 问题描述
        private RadioGroup mGroup;				// 答案
        private RadioButton mRadioBtn[];		// 答案列表
        private LinearLayout mHeartLayout;		// 显示心形的布局
        private ImageView mHeartImg[];			// 心形
        private TextView mHeartLabel;			// 心形描述
        private TextView mResultLabel;			// 综合评价
        private JmAdV2 mAd;		    			// ad banner
        
        // variable
        private int mCurOrd = 0;				// 当前问题
        private String mName1;					// 姓名1
        private String mName2;					// 姓名2
        /**
         * Maps display position to a row index into mQuestion, mASet and mSSet; mCurOrd serves
         * first as the fill cursor while loading and then as the display position during the test.
         */
        private int mOrder[];					// 问题顺序
        /**
         * Sum of the picked answers' scores plus the name adjustment; convertScore clamps it into
         * [-15, 15] before mapping.
         */
        private int mScore = 0;					// 得分
        private String mQuestion[];				// 问题
        private String mASet[];					// 答案
        /**
         * Each entry is ';'-separated integers, parallel by position to the ';'-separated answers
         * in mASet.
         */
        private String mSSet[];					// 评分
        private SQLiteDatabase mDB;				// 数据库
        private int mStatus = ST_WAIT;			// 测试状态
        
        /** Called when the activity is first created. */
        @Override
        public void onCreate(Bundle savedInstanceState)
        {
            super.onCreate(savedInstanceState);
            
            // make the activity full screen
			getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			
            // Window features must be requested before setContentView below, which the platform
            // requires.
            requestWindowFeature(Window.FEATURE_NO_TITLE);  
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            
            setContentView(R.layout.test);
            
            // The database must be open before any test is prepared, and widgets must be bound
            // before the listener is attached.
            initDatabase();
            initScreenWidget();
            
            // start the Starter activity
            startActivityForResult(new Intent(this, Starter.class), 1);

            // show advertisement
            RelativeLayout top = (RelativeLayout) findViewById(R.id.TopLayout);
            // onKeyDown and dispatchTouchEvent both call into mAd, so they rely on it being set
            // here.
            mAd = new JmAdV2(this, 3, false, top);
            
            mAd.setForceTime(120);
            
            mAd.startAd();
            
            mGoBtn.setOnClickListener(mOkListener);
        }
        
        private void initScreenWidget()
        {
        	mInputLayout = (RelativeLayout) findViewById(R.id.InputLayout);
        	mTestLayout = (RelativeLayout) findViewById(R.id.TestLayout);
        	mNameEdit1 = (EditText) findViewById(R.id.InputEdit1);
        	mNameEdit2 = (EditText) findViewById(R.id.InputEdit2);
        	mGoBtn = (Button) findViewById(R.id.StartButton);
        	mNameLabel = (TextView) findViewById(R.id.NameLabel);
        	mQuestionLabel = (TextView) findViewById(R.id.QuestionLabel);
        	mResultLabel = (TextView) findViewById(R.id.ResultLabel);
        	mGroup = (RadioGroup) findViewById(R.id.AnswerGroup);
        	mRadioBtn = new RadioButton[RBCNT];
        	mRadioBtn[0] = (RadioButton) findViewById(R.id.RadioButton01);
        	mRadioBtn[1] = (RadioButton) findViewById(R.id.RadioButton02);
        	mRadioBtn[2] = (RadioButton) findViewById(R.id.RadioButton03);
        	mRadioBtn[3] = (RadioButton) findViewById(R.id.RadioButton04);
        	mRadioBtn[4] = (RadioButton) findViewById(R.id.RadioButton05);
        	mHeartLayout = (LinearLayout) findViewById(R.id.ImageLayout);
        	mHeartImg = new ImageView[HTCNT];
        	mHeartImg[0] = (ImageView) findViewById(R.id.HeartImage1);
        	mHeartImg[1] = (ImageView) findViewById(R.id.HeartImage2);
        	mHeartImg[2] = (ImageView) findViewById(R.id.HeartImage3);
        	mHeartImg[3] = (ImageView) findViewById(R.id.HeartImage4);
        	mHeartImg[4] = (ImageView) findViewById(R.id.HeartImage5);
        	mHeartLabel = (TextView) findViewById(R.id.HeartLabel);
        	
        	// The activity starts on the name-entry screen with the test screen hidden.
        	mInputLayout.setVisibility(View.VISIBLE);
        	mTestLayout.setVisibility(View.GONE);
        }
        
        /**
         * Sums the absolute values of the name's bytes in the platform default charset and keeps
         * the result mod 100. Example: "AB" gives bytes 65 and 66, sum 131, value 31. Bytes of
         * non-ASCII characters are negative in Java, hence Math.abs.
         */
        private int getRPValue(String name)
        {
        	int result = 0;
        	byte[] bs = name.getBytes();
        	for(int i=0; i<bs.length; i++) {
        		result += Math.abs(bs[i]);
        	}
        	
        	// rp value : 0~99
        	return (result % 100);
        }
        
        // adjust the score by two name
        private void adjustResult()
        {
        	float rp1 = getRPValue(mName1);
        	float rp2 = getRPValue(mName2);
        	// Float division; rp2 of 0 gives Infinity (becoming 0 after inversion, so -8) or NaN
        	// when both are 0, where every comparison fails and the score is unchanged.
        	float ratio = rp1 / rp2;
        	
        	// Folding to smaller/larger keeps the ratio in [0, 1], so the name order does not
        	// matter. Example: values 31 and 35 give 0.886, which adds 5.
        	if(ratio > 1) ratio = 1 / ratio;
        	
        	// Ratios from 0.3 to 0.7 inclusive leave the score alone; nearer 1 adds up to 8,
        	// nearer 0 takes off up to 8.
        	if(ratio > 0.9) mScore += 8;
        	else if(ratio > 0.8) mScore += 5;
        	else if(ratio > 0.7) mScore += 2;
        	else if(ratio < 0.1) mScore -= 8;
        	else if(ratio < 0.2) mScore -= 5;
        	else if(ratio < 0.3) mScore -= 2;
        }
        
        // convert score from [-15, 15] to [0, 10]
        private int convertScore()
        {
        	int value = 0;
        	
        	if(mScore < -15) value = 0;
        	else if(mScore > 15) value = 10;
        	else {
        		// Integer division maps the range onto 0..10, three score points per step: -15
        		// gives 0, 0 gives 5, 7 gives 22/3 = 7, 15 gives 10. A score below -15 gives 0 and
        		// one above 15 gives 10. The result indexes COMMENT (11 entries) and drives the hearts.
        		value = (mScore + 15) / 3;
        	}
        	
        	return value;
        }
        
        /**
         * Adds the score of the first checked answer, then advances; with nothing checked it only
         * alerts and stays on the same question.
         */
        private void doNextQuestion()
        {
        	int ord = mOrder[mCurOrd];
        	// Part i of the score string belongs to radio button i, so a checked button needs a
        	// matching part or parseInt fails on the missing index.
        	String[] score = mSSet[ord].split(";");
        	
        	boolean isEmpty = true;
        	
        	for(int i=0; i<RBCNT; i++) {
        		if(mRadioBtn[i].isChecked()) {
        			mScore += Integer.parseInt(score[i]);
        			isEmpty = false;
        			break;
        		}
        	}

        	if(isEmpty) {
        		showMessageAlert("您还没有回答呢", "回答吧，别逃避现实了，没有人同情你，上帝休假去了，无法祈求宽恕的！");
        	}
        	else {
        		mCurOrd++;
        		
        		// mCurOrd reaches CNT when doResultShow scores the last answer, and this bound
        		// stops an out-of-range lookup then.
        		if(mCurOrd < CNT) showCurrentQuestion();
        		
        		// Once the last question is on screen the state switches, so the next click goes
        		// to doResultShow, which scores that answer.
        		if(mCurOrd == CNT-1) {
        			mGoBtn.setText("完成测试");
        			mStatus = ST_RESULT;
        		}
        	}
        }
        
        /**
         * Expects value in 0..10. Example: 7 gives vstar 3, hearts 0-2 full, heart 3 half, heart 4
         * empty, label "(3.5)". Value 9 puts the half heart at index 4, the last slot.
         */
        private void showResultHeart(int value)
        {      	
        	int vstar = value / 2;
        	int i;
        	
        	for(i=0; i<vstar; i++) {
        		mHeartImg[i].setBackgroundResource(R.drawable.fill);
        	}

        	// odd value, half heart
        	if(value % 2 != 0) {
        		mHeartImg[vstar].setBackgroundResource(R.drawable.half);
        		vstar += 1;
        	}
        	
        	for(i=vstar; i<HTCNT; i++) {
        		mHeartImg[i].setBackgroundResource(R.drawable.empty);
        	}
        	
        	String comment = "(" + (float)value / 2 + ")";
        	mHeartLabel.setText(comment);
        	
        }
        
        private void doResultShow()
        {
        	// Scores the last answer before the result is computed. mCurOrd reaches CNT here, so
        	// doNextQuestion shows no further question. With no answer picked it stays below CNT:
        	// the alert shows and the last question stays up.
        	doNextQuestion();
        	if(mCurOrd < CNT) return;
        	
        	// Reset so the next test starts from the first position.
        	mCurOrd = 0;
        	mResultLabel.setVisibility(View.VISIBLE);
        	mHeartLayout.setVisibility(View.VISIBLE);
        	mGroup.setVisibility(View.GONE);
        	
        	// Applied only once, after all answers are summed, and before clamping in
        	// convertScore.
        	adjustResult();
        	
        	// 0~10
        	int value = convertScore();
        	showResultHeart(value);
        	
        	String result = "测试结果：";
        	// value is 0..10, matching COMMENT's eleven entries.
        	result += "\n" + COMMENT[value];
        	result += "\n\n" + DECLARE;
        	mResultLabel.setText(result);
        	
        	mGoBtn.setText("再测试一次");
        	mStatus = ST_RESTART;
        }
        
        /**
         * The name boxes keep their text; the next click reloads and reshuffles questions through
         * doTestStart.
         */
        private void doRestart()
        {
        	mInputLayout.setVisibility(View.VISIBLE);
        	mTestLayout.setVisibility(View.GONE);
        	mStatus = ST_WAIT;
        }
        
        private void doTestStart()
        {
        	// hide soft input method
        	hideSoftInput(mNameEdit1);
        	hideSoftInput(mNameEdit2);
        	
        	mName1 = null;
        	mName2 = null;
        	// Names are trimmed, so whitespace-only input counts as empty and the equality check
        	// ignores surrounding spaces.
        	mName1 = mNameEdit1.getText().toString().trim();
        	mName2 = mNameEdit2.getText().toString().trim();

        	// input check
        	if(mName1.length() <= 0) {
        		showMessageAlert("请输入姓名", "严肃一点可以吗？请输入您的姓名先！");
        		mNameEdit1.requestFocus();
        		showSoftInput(mNameEdit1);
        	}
        	else if(mName2.length() <= 0) {
        		showMessageAlert("请输入对方姓名", "严肃一点可以吗？请输入对方的姓名先！");
        		mNameEdit2.requestFocus();
        		showSoftInput(mNameEdit2);
        	}
        	else if(mName1.equals(mName2)) {
        		showMessageAlert("姓名不能相同", "你没这么自恋吧？！");
        		mNameEdit2.requestFocus();
        		showSoftInput(mNameEdit2);
        	}
        	else {
        		// prepareTest must run first, since startTest shows the question at mOrder[0].
        		prepareTest();
        		startTest();
        	}
        }
        
        private void startTest()
        {
        	mInputLayout.setVisibility(View.GONE);
        	mTestLayout.setVisibility(View.VISIBLE);
        	
        	mGoBtn.setText("下一题");
        	mNameLabel.setText(mName1 + " V.S. " + mName2);
        	mGroup.setVisibility(View.VISIBLE);
        	mResultLabel.setVisibility(View.GONE);
        	mHeartLayout.setVisibility(View.GONE);
        	mStatus = ST_TEST;
        	mScore = 0;
        	// prepareTest leaves mCurOrd at the number of rows loaded, so it must go back to 0
        	// before showing question 1.
        	mCurOrd = 0;
        	showCurrentQuestion();
        }
        
        // prepare test question and answer and score
        private void prepareTest()
        {
        	mOrder = null;
        	mQuestion = null;
        	mASet = null;
        	mSSet = null;
        	
        	mOrder = new int[CNT];
        	mQuestion = new String[CNT];
        	mASet = new String[CNT];
        	mSSet = new String[CNT];
        	
        	// load all question from database and random order
        	// total 10 question, 1+1+1+6+1
        	mCurOrd = 0;
        	// Each loader writes from index mCurOrd and returns how many rows it wrote, advancing
        	// the cursor; the counts total 10, matching CNT.
        	mCurOrd += loadFixQuestion();
        	mCurOrd += loadMultiQuestion(2, 1);
        	mCurOrd += loadMultiQuestion(3, 1);
        	mCurOrd += loadMultiQuestion(4, 6);
        	mCurOrd += loadMultiQuestion(5, 1);
        	
        	genRandomOrder();
        }

        // mode = 0
        private int loadFixQuestion()
        {
        	// prepare query
        	String where = "mode = 0";
        	
        	String[] projection = {
					"question", "answer", "score"
        			};
        	// Loaded first while mCurOrd is 0, this row lands at index 0, which genRandomOrder
        	// keeps in first place.
        	Cursor c = mDB.query("love_test", projection, where, null, null, null, null);
        	
        	// Needs at least one mode-0 row; reading from an empty cursor throws.
        	c.moveToFirst();
        	
        	mQuestion[mCurOrd] = c.getString(0);
        	mASet[mCurOrd] = c.getString(1);
        	mSSet[mCurOrd] = c.getString(2);
        	
        	c.close();
        	
        	return 1;
        }

        /**
         * Linear scan; order is prefilled with -1, so unfilled slots never match a row position,
         * which starts at 0.
         */
        private boolean isRepeatNumber(int no, int order[])
        {
        	boolean result = false;
        	
        	for(int i=0; i<order.length; i++) {
        		if(order[i] == no) {
        			result = true;
        			break;
        		}
        	}
        	
        	return result;
        }
        
        // load up to select random questions of the given mode
        private int loadMultiQuestion(int mode, int select)
        {
        	// mode is an int, so the concatenated clause is always a plain number comparison.
        	String where = "mode = " + mode;
        	
        	String[] projection = {
					"question", "answer", "score"
        			};
        	Cursor c = mDB.query("love_test", projection, where, null, null, null, null);
        	
        	int cnt = c.getCount();
        	// With select or fewer rows, all of them are copied in cursor order and no random pick
        	// is needed.
        	if(cnt <= select) {
        		// if not enough, load all
        		c.moveToFirst();
        		
        		for(int i=0; i<cnt; i++) {
                	mQuestion[mCurOrd + i] = c.getString(0);
                	mASet[mCurOrd + i] = c.getString(1);
                	mSSet[mCurOrd + i] = c.getString(2);
                	c.moveToNext();
        		}
        	}
        	else {
        		// if enough, random load
        		Random r = new Random();
        		int temp;
        		int[] order = new int[select];
        		
        		// init order
        		for(int i=0; i<select; i++) {
        			order[i] = -1;
        		}
        		
        		// Redraws until it finds a position not yet picked; this branch has cnt > select,
        		// so a free position always exists. Example: 8 rows, 6 to pick.
        		for(int i=0; i<select; i++) {
        			do {
        				temp = r.nextInt(cnt);
        			} while(isRepeatNumber(temp, order));
        			
        			order[i] = temp;
        			
        			Log.d("CALC", "mode = " + mode + ", temp = " + temp);
        			
        			c.moveToPosition(temp);
                	mQuestion[mCurOrd + i] = c.getString(0);
                	mASet[mCurOrd + i] = c.getString(1);
                	mSSet[mCurOrd + i] = c.getString(2);
        		}
        	}
        	
        	c.close();
        	
        	// Returns min(cnt, select), the number of slots actually written, which prepareTest
        	// adds to mCurOrd.
        	return (cnt < select) ? cnt : select;
        }
        
        private void genRandomOrder()
        {
        	// init order
        	for(int i=0; i<CNT; i++) {
        		mOrder[i] = i;
        	}
        	
        	// random order   	
        	Random r = new Random();
        	int temp;
        	
        	// index 0 (the fixed question) stays first
        	for(int i=1; i<CNT; i++) {
        		// nextInt(CNT-1) gives 0..8, so temp is 1..9 and position 0 never moves.
        		temp = r.nextInt(CNT-1) + 1;
        		
        		// swap
        		int num = mOrder[temp];
        		mOrder[temp] = mOrder[i];
        		mOrder[i] = num;
        	}
        }
        
        private void hideRadioBtns()
        {
        	for(int i=0; i<RBCNT; i++) {
        		mRadioBtn[i].setVisibility(View.GONE);
        	}
        }
        
        private void showCurrentQuestion()
        {
        	int ord = mOrder[mCurOrd];
        	String[] ans = mASet[ord].split(";");
        	// Clearing first keeps the previous pick from carrying over and being scored against
        	// the new question.
        	mGroup.clearCheck();
        	mQuestionLabel.setText((mCurOrd+1) + ". "  + mQuestion[ord]);
        	// All buttons are hidden first so a question with fewer answers does not show leftover
        	// choices from the previous one.
        	hideRadioBtns();
        	for(int i=0; i<ans.length; i++) {
        		mRadioBtn[i].setText(ans[i]);
            	mRadioBtn[i].setVisibility(View.VISIBLE);
        	}
        }
        
		public void hideSoftInput( View view) 
		{
	        // Any exception from the input-method service is ignored, so a failure just leaves the
	        // keyboard as it is.
	        try {
	            InputMethodManager imm = (InputMethodManager) getSystemService( Context.INPUT_METHOD_SERVICE);
    	    
    	        // not active, needn't hide 
        		if ( imm.isActive( view)) {
	            	imm.hideSoftInputFromWindow( view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	            }
	        } catch (Exception e) {	}
		}
		
		public void showSoftInput( View view) 
		{
	        try {
	            InputMethodManager imm = (InputMethodManager) getSystemService( Context.INPUT_METHOD_SERVICE);
    	    
    	        // already active, needn't show 
        		if ( !imm.isActive( view)) {
	            	imm.showSoftInput( view, InputMethodManager.SHOW_IMPLICIT);
	            }
	        } catch (Exception e) {	}
		}
		
		public void initDatabase()
		{
			// Copies the bundled file only when none exists, then checks the stored user version
			// against DB_VERSION.
			File dbFile = getDatabasePath(DB_NAME);  
			
			// 不存在则复制
			if (!dbFile.exists()) {  
				// The parent directory must exist before FileOutputStream can create the file.
				dbFile.getParentFile().mkdirs();  
				copyDatabase(dbFile.getAbsolutePath());  
			}  
			
			mDB = openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE,null); 
			
			// version check
			if(mDB.getVersion() < DB_VERSION) {
				mDB.close();
				mDB = null;
				copyDatabase(dbFile.getAbsolutePath());
				mDB = openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE,null);  
			}
		}
		
		// 将assets中的数据库文件复制到data/data/packagename/database/下
		private void copyDatabase(String dest)
		{
			try {
				InputStream myInput = getAssets().open(DB_NAME);
				OutputStream myOutput = new FileOutputStream(dest);
				byte[] buffer=new byte[1024];   
				int length;   
				// Copies in 1 KB chunks until read returns -1 at end of stream.
				while ((length = myInput.read(buffer)) > 0) {
					myOutput.write(buffer, 0, length);  
				}
				
				myOutput.flush();
				myOutput.close();
				myInput.close();
			} catch (IOException e) {
				e.printStackTrace();
				// mDB may still be null here on first run, which exitApp handles.
				exitApp();
			}
		}
		
		/**
		 * Resource-id form used by the options menu.
		 */
		private void showMessageAlert(int res_title, int res_msg)
		{
			showMessageAlert(getString(res_title), getString(res_msg));
		}
		
		private void showMessageAlert(String title, String message)
		{
			new AlertDialog.Builder(this)
			.setTitle(title)
			.setMessage(message)
			.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// nothing
				}
			}).show();
		}
		
		private void exitApp()
		{
			// Closes the database, finishes the activity, then ends the process itself.
			if(mDB != null) mDB.close();
            finish();
			android.os.Process.killProcess(android.os.Process.myPid());
		}
		
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			boolean result = false;

			// If mAd consumes the key, nothing else runs, including the back-key exit.
			if(mAd.onKeyDown(keyCode, event)) {
				result = true;
			}
			else {
				// back key exits the app
				if(keyCode == KeyEvent.KEYCODE_BACK) {
					// exitApp kills the process, so the super call below does not get to act on
					// this key.
					exitApp();
				}
				
				result = super.onKeyDown(keyCode, event);
			} 
			
			return result;
		}
		
		@Override
		public boolean dispatchTouchEvent(MotionEvent ev) {		
			boolean result = false;
			
			// let the ad handle the touch first
			if(mAd.dispatchTouchEvent(ev)) {
				result = true;
			}
			else {
				// Only touches that mAd does not consume reach the layout, including the main
				// button.
				result = super.dispatchTouchEvent(ev);
			}
			
			return result;
		}
		
		/* Creates the menu items */
		@Override
		public boolean onCreateOptionsMenu(Menu menu) {
			// The item ids 0 and 1 given here are the ones onOptionsItemSelected switches on.
			menu.add(0, 0, 0, R.string.app_about);
			menu.findItem(0).setIcon(R.drawable.about);

			menu.add(0, 1, 1, R.string.app_help);
			menu.findItem(1).setIcon(R.drawable.help);
			
			return super.onCreateOptionsMenu(menu);
		}

		/* Handles item selections */
		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			super.onOptionsItemSelected(item);
			
			switch (item.getItemId()) {
				case 0:
					showMessageAlert(R.string.app_about, R.string.about_corp);
					break;
				case 1:
					showMessageAlert(R.string.app_help, R.string.app_help_info);
					break;
			}
			
			// Returns true for every item, handled or not.
			return true;
		}
		
	/**
	 * The single button's click handler; its action depends only on mStatus, which each handler
	 * advances.
	 */
	private View.OnClickListener mOkListener = new View.OnClickListener()	{
		public void onClick(View view) {
			switch(mStatus)
			{
			case ST_WAIT:
				doTestStart();
				break;
			case ST_TEST:
				doNextQuestion();
				break;
			case ST_RESULT:
				doResultShow();
				break;
			case ST_RESTART:
				doRestart();
				break;
			}
		}
	};
}
