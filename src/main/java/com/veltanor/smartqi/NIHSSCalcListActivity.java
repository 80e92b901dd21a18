/*
 * Lets the user score a fixed questionnaire read from the NIHSS table of the local SQLite
 * database, with one spinner of scored answers per question, and returns the result to the caller
 * with result code 4. onCreate must create the 15 selection slots before initData and insertView,
 * and must run initViewSize before insertView, because the generated rows use the scale fields it
 * sets. insertView builds the rows, onItemSelected keeps each question's score current and
 * setTotalScore sums them. saveData writes the chosen positions to NIHSSData; endActivity, the
 * close button and the back key each hand back a score and a record id. When an answer string is
 * passed in, the screen only displays it.
 */
package com.veltanor.smartqi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.Spinner;
import android.widget.TextView;

import com.veltanor.smartqi.data.NIHSSAnswerData;
import com.veltanor.smartqi.data.NIHSSDataList;
import com.veltanor.smartqi.data.NIHSSSelectData;
import com.veltanor.smartqi.utils.SmartQIDBHelper;

import java.util.ArrayList;

public class NIHSSCalcListActivity extends Activity implements OnClickListener, OnItemSelectedListener
{
	private ApplicationData appData;
	private LinearLayout llDynamic;
	private TextView tvScore;
	/**
	 * Rows built by insertView, in question order; a row's index equals the tag on its views.
	 */
	private ArrayList<DynamicLayout> c_dynamic = null;
	private Button NIHSSCompleteButton;
	/**
	 * Id of the NIHSSData record whose answers are preselected and replaced on save; -1 means
	 * none.
	 */
	private int sid;
	private float widthScale, heightScale;
	private int score = 0;
	/**
	 * Comma-separated per-question scores, rebuilt by setTotalScore and returned by endActivity.
	 */
	private String nihss_arr;
	private String strNihss_arr;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nihsscalc_list);

		appData=(ApplicationData)getApplicationContext();
		
		// Without a logged-in user (or on any failure reading it) go back to the intro screen
		try{
			if(appData.mLoginData.getID() == null || TextUtils.isEmpty(appData.mLoginData.getID())){
				Intent i = new Intent(NIHSSCalcListActivity.this, IntroActivity.class);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
				finish();
			}else{
				Log.e("xxxxxxxxxxxxxxxxxx","xxxxxxxxxxxxx"+appData.mLoginData.getID());
			}
		}catch(Exception e){
			Intent i = new Intent(NIHSSCalcListActivity.this, IntroActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			finish();
		}

		// sid is read before initData, which uses it to preselect stored answers.
		sid = getIntent().getIntExtra("nihss_id", -1);
		strNihss_arr = getIntent().getStringExtra("strNihss_arr");
	
		llDynamic = (LinearLayout)findViewById(R.id.NIHSSScrollLinear);
		tvScore = (TextView)findViewById(R.id.NIHSSScoreTextView);
		
		NIHSSCompleteButton = (Button)findViewById(R.id.NIHSSCompleteButton);
		NIHSSCompleteButton.setOnClickListener(this);
		Button btn = (Button)findViewById(R.id.NIHSSCloseButton);
		btn.setOnClickListener(this);
		
		// setTotalScore reads exactly 15 slots, so they must exist before insertView triggers the
		// first total.
		appData.mSelectedNihss = new ArrayList<NIHSSSelectData>();
		for(int i=0; i<15; i++)
			appData.mSelectedNihss.add(new NIHSSSelectData());
		
		initData();
		initViewSize();
		insertView();
		
		// The literal string "null" is treated like a missing value. Without a stored answer
		// string, sid is reset to -1 only after initData has already used it.
		if(strNihss_arr != null && !strNihss_arr.equals("null")){
			Log.e("xxxxxstrNihss_arr",""+strNihss_arr);
			splitFunction();
			strNihss();
		}else{
			Log.e("xxxxxxsid","-1");
			sid=-1;
		}
	}

	private String[] splitNihss=null;
	
	/**
	 * Must run before strNihss, which iterates the resulting array.
	 */
	private void splitFunction(){
		splitNihss= strNihss_arr.split(",");
	}

	// Shows a previously stored result read-only
	private void strNihss(){
		int i=0;
		// Hiding the complete button keeps saveData from running in this display-only mode.
		NIHSSCompleteButton.setVisibility(View.GONE);
		for(String splnihss:splitNihss){
			// Each entry becomes the spinner position for the question at the same index. A
			// non-numeric entry makes parseInt throw, and more entries than rows makes get(i)
			// throw.
			int spl=Integer.parseInt(splnihss);
			c_dynamic.get(i).spAnswer.setSelection(spl);
			c_dynamic.get(i).spAnswer.setEnabled(false);
			i++;
		}
	}
	
	/**
	 * Uses the same 720x1280 reference scaling, but keeps the scales in fields because insertView
	 * reuses them for the generated rows.
	 */
	public void initViewSize(){
		Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay(); 
		int deviceWidth = display.getWidth();
		int deviceHeight = display.getHeight();
		
		widthScale = (float)deviceWidth / (float)720;
		heightScale = (float)deviceHeight / (float)1280;
		if(deviceWidth != 720 || deviceHeight != 1280){
			LinearLayout ll = (LinearLayout)findViewById(R.id.NIHSSTitleLinear);
			ll.getLayoutParams().height = (int)Math.ceil(ll.getLayoutParams().height * heightScale);
			
			TextView tv = (TextView)findViewById(R.id.NIHSSTitleTextView);
			float size = (float)Math.ceil(tv.getTextSize() * widthScale);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
			
			Button btn = (Button)findViewById(R.id.NIHSSCloseButton);
			btn.getLayoutParams().height = (int)Math.ceil(btn.getLayoutParams().height * heightScale);
			btn.getLayoutParams().width = (int)Math.ceil(btn.getLayoutParams().width * widthScale);

			btn = (Button)findViewById(R.id.NIHSSCompleteButton);
			btn.getLayoutParams().width = (int)Math.ceil(btn.getLayoutParams().width * widthScale);
			
			ll = (LinearLayout)findViewById(R.id.NIHSSScoreLinear);
			ll.getLayoutParams().height = (int)Math.ceil(ll.getLayoutParams().height * heightScale);
			
			tv = (TextView)findViewById(R.id.NIHSSScoreTextView);
			size = (float)Math.ceil(tv.getTextSize() * widthScale);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
			
			tv = (TextView)findViewById(R.id.NIHSSScoreStaticTextView);
			size = (float)Math.ceil(tv.getTextSize() * widthScale);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		}
	}
	
	/**
	 * Loads every question and its answers into appData.mNihssData, then, if sid is set, the
	 * stored selections for that record.
	 */
	private void initData()
	{
		SmartQIDBHelper helper = new SmartQIDBHelper(NIHSSCalcListActivity.this, "SmartQI_2.sqlite", null, 1);
		SQLiteDatabase db = helper.getReadableDatabase();
		String sql = "select * from NIHSS";
		Cursor c;
		
		c = db.rawQuery(sql, null);
		c.moveToFirst();
		
		appData.mNihssData = new ArrayList<NIHSSDataList>();
		
		for(int i=0; i<c.getCount(); i++)
		{
			NIHSSDataList data = new NIHSSDataList();
			data.setQuestion(c.getString(1));
			data.setDescription(c.getString(2));
			data.setAnswerCount(c.getInt(3));
	
			// Answer texts start at column 4, their scores at column 10
			for(int j=0; j<data.getAnswerCount(); j++)
			{
				NIHSSAnswerData answer = new NIHSSAnswerData();
				// For answer 2 the text comes from column 6 and its score from column 12. Since
				// texts start at 4 and scores at 10, a question holds at most six answers before
				// text reads would reach the score columns.
				answer.setAnswer(c.getString(4+j));
				answer.setScore(c.getInt(10+j));
				data.answerList.add(answer);
			}
			appData.mNihssData.add(data);
			c.moveToNext();
		}
		c.close();
		
		if(sid != -1)
		{
			sql = "select * from NIHSSData where sid='"+sid+"'";
			c = db.rawQuery(sql, null);
			c.moveToFirst();
			
			if(c.getCount() !=0 )
			{
				// Column 0 holds the sid and column 1 the empty value that saveData inserts, so
				// selections start at column 2, one per question in table order.
				int index = 2;
				for(int i=0; i<appData.mNihssData.size(); i++)
				{
					NIHSSDataList list = appData.mNihssData.get(i);
					list.setSelected(c.getInt(index++));
				}
			}				
			c.close();
		}

		db.close();
	}
	
	private void insertView()
	{
		llDynamic.removeAllViews();
		
		ArrayList<NIHSSDataList> nihss = appData.mNihssData;
		int size = nihss.size();
		c_dynamic = new ArrayList<DynamicLayout>();
		
		// Converts dp to pixels with rounding; at density 1.5, 1 dp gives 2 px and 2 dp gives 3
		// px.
		final float scale = getResources().getDisplayMetrics().density;
		int _1dp = (int) (1 * scale + 0.5f);
		int _2dp = (int) (2 * scale + 0.5f);
		
		// Base pixel sizes for a 720x1280 screen, scaled like initViewSize; at 1080x1920 the text
		// becomes 48 px and the spinner 120 px high.
		float textSize_32 = 32;
		textSize_32 = (float)Math.ceil(textSize_32 * widthScale);
		
		int height_120 = 80;
		height_120 =  (int)Math.ceil(height_120 * heightScale);
		
		// vPadding is scaled by width and used left and right; hPadding is scaled by height and
		// used top and bottom.
		int vPadding = 20;
		vPadding =  (int)Math.ceil(vPadding * widthScale);
		
		int hPadding = 20;
		hPadding =  (int)Math.ceil(hPadding * heightScale);
		
		for(int i=0; i<size; i++)
		{
			NIHSSDataList data = nihss.get(i);
			
			DynamicLayout layout = new DynamicLayout();

			layout.llMain = new LinearLayout(this);
			LayoutParams params_main = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			layout.llMain.setLayoutParams(params_main);
			layout.llMain.setOrientation(LinearLayout.VERTICAL);
			layout.llMain.setVisibility(View.VISIBLE);
			layout.llMain.setPadding(vPadding, hPadding, vPadding, hPadding);
			layout.llMain.setId(1);
			layout.llMain.setTag(i);
			layout.llMain.setClickable(true);
			layout.llMain.setOnClickListener(this);
			
			layout.tvQuestion = new TextView(this);
			LayoutParams params_tv_question = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params_tv_question.bottomMargin = _1dp;;
			layout.tvQuestion.setLayoutParams(params_tv_question);
			layout.tvQuestion.setVisibility(View.VISIBLE);
			layout.tvQuestion.setText(data.getQuestion());
			layout.tvQuestion.setTextColor(Color.parseColor("#00689F"));
			layout.tvQuestion.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize_32);
			layout.tvQuestion.setSingleLine(true);
			layout.tvQuestion.setId(2);
			layout.tvQuestion.setTag(i);
			layout.tvQuestion.setClickable(true);
			layout.tvQuestion.setOnClickListener(this);
			
			ArrayList<String> answerList = new ArrayList<String>();
			layout.spAnswer = new Spinner(this);
			LayoutParams params_sp_answer = new LayoutParams(LayoutParams.FILL_PARENT, height_120);			
			params_sp_answer.leftMargin = _2dp;
			params_sp_answer.rightMargin = _2dp;
			layout.spAnswer.setLayoutParams(params_sp_answer);
			layout.spAnswer.setVisibility(View.VISIBLE);
			
			for(int j=0; j<data.getAnswerCount(); j++)
			{
				// Each entry reads as the score, "=", then the answer text, so the score shows in
				// the spinner.
				String answer = Integer.toString(data.answerList.get(j).getScore()) + "=" + data.answerList.get(j).getAnswer();
				answerList.add(answer);
			}
			layout.adSpin = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, answerList);
			layout.adSpin.setDropDownViewResource(R.layout.nihss_item);
			layout.spAnswer.setAdapter(layout.adSpin);
			layout.spAnswer.setOnItemSelectedListener(this);
			// onItemSelected finds the question through id 3 and the row index in the tag.
			layout.spAnswer.setId(3);
			layout.spAnswer.setTag(i);
			// The stored selection must be a valid answer index, or the lookup on the next line
			// throws. Seeding the slot here lets the total include preselected answers before any
			// user change.
			layout.spAnswer.setSelection(data.getSelected());
			appData.mSelectedNihss.get(i).setScore(appData.mNihssData.get(i).answerList.get(data.getSelected()).getScore());
			setTotalScore();
			
			layout.llMain.addView(layout.tvQuestion);
			layout.llMain.addView(layout.spAnswer);
			llDynamic.addView(layout.llMain);
			
			c_dynamic.add(layout);
		}
	}	
	
	// A score of 9 counts as 0 in the total
	public void setTotalScore()
	{
		// Example: item scores 1, 9, 2 and twelve zeros give a total of 3 and
		// "1,0,2,0,0,0,0,0,0,0,0,0,0,0,0"; the 9 is written as 0 in the string as well.
		score = 0;
		nihss_arr = "";
		for(int i=0; i<15; i++)
		{
			int itemScore;
			
			if(appData.mSelectedNihss.get(i).getScore() == 9)
				itemScore = 0;
			else
				itemScore = appData.mSelectedNihss.get(i).getScore();
			score+=itemScore;
			
			if( i == 0 )
				nihss_arr += itemScore;
			else
				nihss_arr += ","+itemScore;
			
		}
		tvScore.setText(Integer.toString(score));
	}
	
	@Override
	public void onClick(View v) 
	{
		switch(v.getId()){
		// Leaves without saving. Both branches return nihss_id -1 and an all-zero answer array;
		// only the display-only mode passes back its shown score.
		case R.id.NIHSSCloseButton:


			if(strNihss_arr != null && !strNihss_arr.equals("null")){
				Bundle extra = new Bundle();
				Intent intent = new Intent();
				extra.putString("score", tvScore.getText().toString());

				extra.putString("nihss_arr", "0,0,0,0,0,0,0,0,0,0,0,0,0,0,0");
				
				extra.putInt("nihss_id", -1);
				
				intent.putExtras(extra);
				setResult(4, intent);
				finish();
			}else{
				Bundle extra = new Bundle();
				Intent intent = new Intent();
				extra.putString("score", "0");
				extra.putString("nihss_arr", "0,0,0,0,0,0,0,0,0,0,0,0,0,0,0");
				extra.putInt("nihss_id", -1);
				intent.putExtras(extra);
				setResult(4, intent);
				finish();
			}
			break;
			
		case R.id.NIHSSCompleteButton:
			saveData();
			endActivity();
			break;
		}
	}
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View v, int position,	long id)
	{
		switch(parent.getId())
		{
		// Only answer spinners carry id 3; the tag gives the question and the position gives that
		// answer's score.
		case 3:
			int index = Integer.parseInt(parent.getTag().toString());
			appData.mSelectedNihss.get(index).setScore(appData.mNihssData.get(index).answerList.get(position).getScore());
			setTotalScore();
			break;
		}
	}
	
	@Override
	public void onNothingSelected(AdapterView<?> parent) 
	{
		
	}

	/**
	 * Stores spinner positions, not scores, under a new id one above the current maximum (1 on an
	 * empty table), after deleting the record for the current sid. With a maximum of 7 and sid 3,
	 * record 3 is deleted, a row such as ('8', '', '0', '2', and so on) is inserted, and sid
	 * becomes 8.
	 */
	public void saveData()
	{
		SmartQIDBHelper helper = new SmartQIDBHelper(NIHSSCalcListActivity.this, "SmartQI_2.sqlite", null, 1);
		SQLiteDatabase db = helper.getWritableDatabase();
		
		Cursor c;
		String sql = "select sid from NIHSSData order by sid DESC";
		c = db.rawQuery(sql, null);
		c.moveToFirst();
		
		int new_sid = 0;
		if(c.getCount() != 0)
			new_sid = c.getInt(0);

		++new_sid;
		sql = "delete from NIHSSData where sid='"+sid+"'";
		db.execSQL(sql);
		sql = "insert into NIHSSData values ('"+new_sid+"', '";
		
		for(int i=0; i<c_dynamic.size(); i++)
			sql += "', '"+c_dynamic.get(i).spAnswer.getSelectedItemPosition();
		sql += "')";
		
		db.execSQL(sql);		
		sid = new_sid;
	}
	
	/**
	 * Must follow saveData, which sets sid to the new record id returned here.
	 */
	public void endActivity()
	{
		Bundle extra = new Bundle();
		Intent intent = new Intent();
		extra.putString("score", Integer.toString(score));
		extra.putString("nihss_arr", nihss_arr);
		extra.putInt("nihss_id", sid);
		intent.putExtras(extra);
		setResult(4, intent);
		finish();
	}

	/**
	 * Returns the same results as the close button but without a nihss_arr extra. The result must
	 * be set before super.onBackPressed finishes the activity.
	 */
	@Override
	public void onBackPressed() {
		
		if(strNihss_arr != null && !strNihss_arr.equals("null")){
			Bundle extra = new Bundle();
			Intent intent = new Intent();
			extra.putString("score", tvScore.getText().toString());
			extra.putInt("nihss_id", -1);
			
			intent.putExtras(extra);
			setResult(4, intent);
			
		}else{
			Bundle extra = new Bundle();
			Intent intent = new Intent();
			extra.putString("score", "0");
			extra.putInt("nihss_id", -1);
			intent.putExtras(extra);
			setResult(4, intent);
			
		}
		super.onBackPressed();
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	    // Anything already in the bundle is removed before the superclass saves its state.
	    outState.clear();
	    super.onSaveInstanceState(outState);
	}

	/**
	 * Holds the views of one question row together with its spinner's adapter.
	 */
	private class DynamicLayout
	{
		public TextView tvQuestion = null;
		public Spinner spAnswer = null;
		public LinearLayout llMain = null;
		ArrayAdapter<String> adSpin = null;
	}
}
