/*
 * Walks the user through a fixed sequence of scored questions loaded from a local SQLite database,
 * keeps a running total, and returns that total to the calling activity. initData fills
 * appData.mNihssData with questions and their answer lists. onClick then steps curIndex forward
 * and back while appData.mSelectedNihss records the picked row and score for each question passed.
 * Each move rebuilds the list through setListView and posts SetSelected to re-highlight a stored
 * choice, while onItemClick writes taps into selData. The activity finishes with result code 4,
 * either from Close with score "0" or after the last question through endActivity.
 */
package com.veltanor.smartqi;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.veltanor.smartqi.adapter.NIHSSAdapter;
import com.veltanor.smartqi.data.NIHSSAnswerData;
import com.veltanor.smartqi.data.NIHSSDataList;
import com.veltanor.smartqi.data.NIHSSSelectData;
import com.veltanor.smartqi.utils.SmartQIDBHelper;

import java.util.ArrayList;

public class NIHSSCalculatorActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener
{
    private TextView tvScore, tvQuestion, tvDescription; 
    private Button btnNext, btnPrev, btnClose;
    private ListView lvNihss;
    private NIHSSAdapter adapter;
    private ApplicationData appData;
 
    /**
     * Question at curIndex, taken from appData.mNihssData; setListView reads its text and answer
     * list.
     */
    private NIHSSDataList curData; 
    /**
     * Selection being edited for the current question. For a question already passed it is the
     * object stored in appData.mSelectedNihss, so taps change that entry in place; otherwise it is
     * a fresh object that Next appends.
     */
    private NIHSSSelectData selData;
    
    /**
     * Zero-based index into appData.mNihssData; onClick treats 14 as the last question.
     */
    private int curIndex;
    /**
     * Record id passed in as nihss_id, or -1; when set, initData loads stored choices for it.
     */
    private int sid; 
    
    /**
     * Sum of the scores of the questions before curIndex; the current question's score is added
     * only when Next is pressed.
     */
    private int totalScore = 0;
    /**
     * Score of the answer picked on the current question. A value of -1 blocks Next, so the first
     * question, where no answer is shown picked, starts at -1.
     */
    private int selectedScore = -1;
    /**
     * Row currently highlighted in the list, or -1 for none, so onItemClick can clear it when
     * another row is tapped.
     */
    private int prevPosition = -1;
    
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nihsscalculator);
        appData = ((ApplicationData)getApplicationContext());
        // Without a non-empty login ID, or if reading it throws, the user is sent to
        // IntroActivity, with CLEAR_TOP dropping the activities above it on the back stack.
        try{
			if (appData.mLoginData.getID()!=null && TextUtils.isEmpty(appData.mLoginData.getID())==false) {
				Log.e("xxxxxxxxxxxxxxxxxx", "xxxxxxxxxxxxx"+appData.mLoginData.getID()); 
			}else{
				Intent i = new Intent(this, IntroActivity.class);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
				finish();
			}
		}catch(Exception e){
			Intent i = new Intent(this, IntroActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			finish();
		}
        // Must be read before initData, which uses sid to decide whether to load stored choices.
        sid = getIntent().getIntExtra("nihss_id", -1);
        
        // Replaced on every creation, so choices from an earlier run are dropped.
        appData.mSelectedNihss = new ArrayList<NIHSSSelectData>();
        
        selData = new NIHSSSelectData();
        
        tvScore = (TextView) findViewById(R.id.NIHSSScoreTextView);
        tvQuestion = (TextView) findViewById(R.id.NIHSSQuestionTextView);
        tvDescription = (TextView) findViewById(R.id.NIHSSQuestionDescriptionTextView);
        
        btnNext = (Button) findViewById(R.id.NIHSSNextButton); 
        btnNext.setOnClickListener(this);
        btnPrev = (Button) findViewById(R.id.NIHSSPrevButton);
        btnPrev.setOnClickListener(this);
        btnPrev.setVisibility(View.GONE);
        btnClose = (Button) findViewById(R.id.NIHSSCloseButton);
        btnClose.setOnClickListener(this);
        
        lvNihss = (ListView) findViewById(R.id.NIHSSAnswerListView);
        
        // initData has to run before mNihssData.get(0) below, since it builds that list.
        initData();
        initViewSize();
        
        curIndex = 0;
        curData = appData.mNihssData.get(curIndex); 
        lvNihss.setOnItemClickListener(this);
        
        try{
        	Thread.sleep(500);
        }catch(Exception e)
        {
        	e.printStackTrace();
        }
        setListView();
    }
    
    public void initViewSize() {
        Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        int width = display.getWidth();  // deprecated
        int height = display.getHeight();  // deprecated
        
        // Layout sizes are taken as made for a 720 by 1280 screen; on 1080 by 1920 both scales are
        // 1.5, so a 100 px height becomes 150.
        float widthScale = width/(float)720;
        float heightScale = height/(float)1280;
        
        // On exactly 720 by 1280 nothing is changed.
        if(width != 720 || height != 1280) {
            LinearLayout titleLinear = (LinearLayout)findViewById(R.id.NIHSSTitleLinear);
            titleLinear.getLayoutParams().height = (int)Math.ceil(titleLinear.getLayoutParams().height * heightScale);
            int left = titleLinear.getPaddingLeft();
            left = (int) Math.ceil(left * widthScale);
            int right = titleLinear.getPaddingRight();
            right = (int) Math.ceil(right * widthScale);
            // Top and bottom padding of the title bar become 0; only left and right are scaled.
            titleLinear.setPadding(left, 0, right, 0);
            
            LinearLayout titleBlankLinear = (LinearLayout)findViewById(R.id.NIHSSTitleBlankLinear);
            titleBlankLinear.getLayoutParams().height = (int)Math.ceil(titleBlankLinear.getLayoutParams().height * heightScale);
            titleBlankLinear.getLayoutParams().width = (int)Math.ceil(titleBlankLinear.getLayoutParams().width * widthScale);
            
            TextView titleTextView = (TextView)findViewById(R.id.NIHSSTitleTextView);
            // getTextSize returns pixels, so the scaled size is set back with COMPLEX_UNIT_PX
            // rather than the default sp unit, which would apply density scaling again.
            float size = (float)Math.ceil(titleTextView.getTextSize()*widthScale);
            titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
            
            Button closeButton = (Button)findViewById(R.id.NIHSSCloseButton);
            closeButton.getLayoutParams().height = (int)Math.ceil(closeButton.getLayoutParams().height * heightScale);
            closeButton.getLayoutParams().width = (int)Math.ceil(closeButton.getLayoutParams().width * widthScale);
            
            LinearLayout scoreLinear = (LinearLayout)findViewById(R.id.NIHSSScoreLinear);
            scoreLinear.getLayoutParams().height = (int)Math.ceil(scoreLinear.getLayoutParams().height * heightScale);
            
            TextView scoreTextView = (TextView)findViewById(R.id.NIHSSScoreTextView);
            size = (float)Math.ceil(scoreTextView.getTextSize()*widthScale);
            scoreTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
            
            LinearLayout questionLinear = (LinearLayout)findViewById(R.id.NIHSSQuestionLinear);
            
            // Left padding is scaled by width and top by height, then reused for right and bottom,
            // so the padding stays symmetric.
            int vPadding = questionLinear.getPaddingLeft();
            vPadding = (int)Math.ceil(vPadding * widthScale);
            int hPadding = questionLinear.getPaddingTop();
            hPadding = (int)Math.ceil(hPadding * heightScale);
            questionLinear.setPadding(vPadding, hPadding, vPadding, hPadding);
            
            TextView questionTextView = (TextView)findViewById(R.id.NIHSSQuestionTextView);
            size = (float)Math.ceil(questionTextView.getTextSize()*widthScale);
            questionTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
            
            TextView questionDescriptionTextView = (TextView)findViewById(R.id.NIHSSQuestionDescriptionTextView);
            size = (float)Math.ceil(questionDescriptionTextView.getTextSize()*widthScale);
            questionDescriptionTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
            
            LinearLayout nextLinear = (LinearLayout)findViewById(R.id.NIHSSNextLinear);
            nextLinear.getLayoutParams().height = (int)Math.ceil(nextLinear.getLayoutParams().height * heightScale);
            
            right = nextLinear.getPaddingRight();
            right = (int) Math.ceil(right * widthScale);
            nextLinear.setPadding(0, 0, right, 0);
            
            btnNext.getLayoutParams().height = (int)Math.ceil(btnNext.getLayoutParams().height * heightScale);
            btnNext.getLayoutParams().width = (int)Math.ceil(btnNext.getLayoutParams().width * widthScale);
            
            btnPrev.getLayoutParams().height = (int)Math.ceil(btnPrev.getLayoutParams().height * heightScale);
            btnPrev.getLayoutParams().width = (int)Math.ceil(btnPrev.getLayoutParams().width * widthScale);
        }
    }
    
    /**
     * A new adapter is built for every question, which drops any row highlight. That is why
     * SetSelected is posted after each call.
     */
    public void setListView()
    {
    	// Shows the total of earlier questions only, not the current pick.
    	tvScore.setText(Integer.toString(totalScore));
    	tvQuestion.setText(curData.getQuestion());
    	tvDescription.setText(curData.getDescription());
    	adapter = new NIHSSAdapter(this, R.layout.nihss_list_item, curData.answerList);
    	lvNihss.setAdapter(adapter);
    }
    
    public void initData()
    {
    	SmartQIDBHelper dbHelper = new SmartQIDBHelper(this,"SmartQI_2.sqlite",null,1);
    	SQLiteDatabase db = dbHelper.getReadableDatabase();
    	
    	// Each NIHSS row is one question: column 1 the question, 2 the description, 3 the number
    	// of answers, then answer texts and scores.
    	String sql = "select * from NIHSS";
    	Cursor cursor = db.rawQuery(sql, null);
    	cursor.moveToFirst();
    	
    	appData.mNihssData = new ArrayList<NIHSSDataList>();
    	
    	for(int i=0;i<cursor.getCount();i++)
    	{
    		NIHSSDataList data = new NIHSSDataList();
    		data.setQuestion(cursor.getString(1));
    		data.setDescription(cursor.getString(2));
    		data.setAnswerCount(cursor.getInt(3));
    		
    		// Answer j is read from column j+4 and its score from column j+10; with three answers
    		// that is columns 4 to 6 and 10 to 12.
    		for(int j=0;j<data.getAnswerCount();j++)
    		{
    			NIHSSAnswerData answer = new NIHSSAnswerData();
    			answer.setAnswer(cursor.getString(j+4));
    			answer.setScore(cursor.getInt(j+10));
    			data.answerList.add(answer);
    		}
    
    		appData.mNihssData.add(data);
    		cursor.moveToNext();
    	}
    	
    	cursor.close();
    	
    	// With a stored record, question i gets its saved row from column i+2 of the first
    	// matching NIHSSData row, so those columns must follow question order.
    	if(sid != -1)
    	{
	    	sql = "select * from NIHSSData where sid='"+sid+"'";
	    	cursor = db.rawQuery(sql, null);
	    	cursor.moveToFirst();
	    	
	    	// An id with no stored row leaves every question's selection as built above.
	    	if(cursor.getCount() != 0)
	    	{
	    		int index = 2;
	    		for(int i=0;i<appData.mNihssData.size();i++)
	    		{
	    			NIHSSDataList list = appData.mNihssData.get(i);
	    			list.setSelected(cursor.getInt(index++));
	    		}
	    	}
	    	
	    	cursor.close();
    	}
    	db.close();
    }

	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		// Leaving through Close reports score "0" and nihss_id -1 under result code 4, the same
		// code endActivity uses.
		case R.id.NIHSSCloseButton:
			
			Bundle extra = new Bundle();
        	Intent intent = new Intent(); 
	        extra.putString("score", "0");
	        extra.putInt("nihss_id", -1);
	        intent.putExtras(extra); 
	        setResult(4, intent); 
	        finish();
			
			break;
		case R.id.NIHSSPrevButton:
			
			// Moving back from index 1 lands on the first question, which has no earlier one.
			if(curIndex == 1) btnPrev.setVisibility(View.GONE);
			
			// Leaving the last question restores the label Next had before it became End.
			if(curIndex == 14) btnNext.setText("Next");
			
			curIndex--;
			
			curData = appData.mNihssData.get(curIndex);
			// The total is rebuilt from the saved choices before the new index rather than
			// subtracted, skipping score 9, which Next counts as 0. Saved scores 2, 9 and 1 going
			// back to index 3 give 3.
			totalScore = 0;
			
			for(int i=0;i<curIndex;i++)
			{
				if(appData.mSelectedNihss.get(i).getScore() != 9) totalScore += appData.mSelectedNihss.get(i).getScore();
			}
			
			// Restores the stored choice, so Next can proceed without a new tap.
			selData = appData.mSelectedNihss.get(curIndex);
			selectedScore = selData.getScore();
			setListView();
			
			Handler handler = new Handler();
		    // The highlight is applied 350 ms later, after setListView has replaced the adapter.
		    handler.postDelayed(new SetSelected(), 350);
			
			break;
		case R.id.NIHSSNextButton:
			
			// At index 13, Next leads to the last question, so its label becomes End.
			if(curIndex == 13) btnNext.setText("End");
			
			// With no answer picked, the toast asks for a score and the index does not move.
			if(selectedScore == -1)
			{
				Toast.makeText(this, "Score를 선택 해 주세요.", Toast.LENGTH_SHORT).show();
				break;
			}
			
			btnPrev.setVisibility(View.VISIBLE);
			// The old highlight is cleared before the next question's rows replace it.
			prevPosition = -1;
			
			adapter.setDefaultBackground();
			
			// Score 9 adds nothing to the total. Only selectedScore is changed, so selData keeps
			// 9, which is why Prev skips 9 when it rebuilds the total.
			if(selectedScore == 9) selectedScore = 0;
			
			totalScore += selectedScore;
			
			// First visit to this index appends selData and starts a fresh object for the next
			// question. If an entry exists at curIndex+1 (size - 1 > curIndex), that stored choice
			// is reused. Otherwise this entry was saved earlier but the next was not, so a fresh
			// object is used.
			if(appData.mSelectedNihss.size() == curIndex)
			{
				appData.mSelectedNihss.add(selData);
				selData = new NIHSSSelectData();
			} else if(appData.mSelectedNihss.size() - 1 > curIndex)
			{
				selData = appData.mSelectedNihss.get(curIndex+1);
			} else
			{
				selData = new NIHSSSelectData();
			}
			
			// Index 14 is the last question; its score and choice were added above before the
			// activity ends with the total.
			if(curIndex == 14)
			{
				endActivity();
				break;
			}
			
			curIndex++;
			
			curData = appData.mNihssData.get(curIndex);
			// Takes the saved score of a revisited question, or the starting score of a fresh
			// selection object.
			selectedScore = selData.getScore();
			setListView();
			
			handler = new Handler();
		    handler.postDelayed(new SetSelected(), 350);
			
			break;
		}
	}
	
	/**
	 * Highlights the row saved in selData after the list is rebuilt, passing -1 because no row is
	 * highlighted yet. It records that row in prevPosition so the next tap clears it.
	 */
	private class SetSelected implements Runnable {

	    public void run() {
	    	adapter.changeBackgroundSelected(selData.getSelected(), -1);
	    	prevPosition = selData.getSelected();
	    }
	}

	@Override
	public void onItemClick(AdapterView<?> av, View v, int pos, long id) {
		
		// Clears the highlight on prevPosition and sets it on the tapped row.
		adapter.changeBackgroundSelected(pos, prevPosition);
		
		selectedScore = adapter.getItem(pos).getScore();
		prevPosition = pos;
		
		// Writes into selData, so a question already saved in mSelectedNihss is updated in place.
		selData.setSelected(pos);
		selData.setScore(selectedScore);
	}
	
	public void endActivity()
	{
		Bundle extra = new Bundle();
    	Intent intent = new Intent(); 
        // The total includes the last question's score, added by Next just before this call.
        extra.putString("score", Integer.toString(totalScore));
        intent.putExtras(extra); 
        extra.putInt("nihss_id", -1);
        setResult(4, intent); 
        finish();
	}
	
    /**
     * The back key does nothing, so the activity is left only through Close or the last Next.
     */
    @Override  
	public void onBackPressed() {
    }
    
    @Override    
    protected void onSaveInstanceState(Bundle outState) 
    {    
    	// Anything already in the bundle is removed before the framework adds its own state.
    	outState.clear();    
    	super.onSaveInstanceState(outState);    
    }
    
}
