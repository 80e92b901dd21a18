/*
 * Walks the user through a branching question flow stored in a local SQLite database and ends at a
 * result record. onCreate loads every MAGIC question row and MAGICAnswer row into the shared
 * ApplicationData lists. setView then renders one question with its Yes, No and optional Neutral
 * buttons, plus any checkable answer lists. A button press picks the next row or a terminal result
 * code. Next records that choice as a MagicStepData in stepInfo, and stepPositionList remembers
 * which row was shown at each depth so Prev can rebuild it. Once a result is shown, Next opens
 * MagicResultActivity, whose reply either closes this screen with code 1 or restarts the flow; a
 * plain close reports code 4 through finish.
 */
package com.veltanor.smartqi;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.veltanor.smartqi.data.MagicAnswerData;
import com.veltanor.smartqi.data.MagicData;
import com.veltanor.smartqi.data.MagicProcessData;
import com.veltanor.smartqi.data.MagicResultData;
import com.veltanor.smartqi.data.MagicStepData;
import com.veltanor.smartqi.utils.SmartQIDBHelper;

import java.util.ArrayList;

/**
 * Serves as the click listener for every fixed button and for the generated answer check buttons,
 * and as the selection listener of the spinner.
 */
public class MagicActivity extends Activity implements View.OnClickListener, AdapterView.OnItemSelectedListener {


    // 화면 사이즈
    private float widthScale;
    /**
     * widthScale and heightScale are the ratios of the real screen to a 720x1280 design size.
     * initViewSize sets them, and every later pixel size is computed from them: button widths in
     * setView and the sizes of the views built at runtime.
     */
    private float heightScale;

    // TextView
    private TextView tvStep;
    /**
     * Step number, step title and question of the row currently shown; setView rewrites all three.
     */
    private TextView tvStrStep;
    private TextView tvQuestion;

    // Button
    private Button btnYes;
    /**
     * The chosen button gets the b_red background and the others b_gary, which is also the reset
     * state before a new question.
     */
    private Button btnNo;
    private Button btnNeutral;
    /**
     * saveNext is the Next button, whose label the spinner and the result flow change; btnPrev
     * stays hidden until the first Next records a step.
     */
    private Button saveNext;
    private Button btnPrev;

    // Spinner
    private ArrayAdapter<CharSequence> adSpinMagic;
    /**
     * Filled from R.array.magic_type. On the first step, after No, a non-zero item makes Next end
     * the activity with code 1 instead of advancing.
     */
    private Spinner spMagic;


    // LinearLayout
    private LinearLayout llMain;
    /**
     * Built at runtime and appended to llAnswer; it holds either a question description or a
     * result text.
     */
    private LinearLayout llDesc;
    private LinearLayout llAnswer;

    /**
     * Answer lists for the Yes and No choices, created by insertAnswerYes and insertAnswerNo and
     * set to null again by Next, Prev and the restart path.
     */
    private LinearLayout llYes;
    private LinearLayout llNo;
    private LinearLayout llNeutral;

    // AnswerList Class
    private AnswerList cYes = null;
    /**
     * Row objects for the Yes and No lists, created together with llYes and llNo; the check-button
     * handlers index into them by the button's tag.
     */
    private AnswerList cNo = null;

    // Data
    private MagicProcessData stepInfo;
    /**
     * mMagic index shown at each depth. Next stores listPosition at stepPositionList[curPosition]
     * before advancing, and Prev reads it back after decrementing. onCreate allocates ten slots.
     * stepInfo, above, collects the MagicStepData of the current path and its result.
     */
    private int[] stepPositionList;
    

    /**
     * Besides a row index, this holds -1 once the chosen branch leads to a result code, and -2
     * after Next has shown that result; with -2 the following Next opens MagicResultActivity.
     */
    private int selected = 0; 		// 진단 프로세스 번호 - index	
    private String strSelect = ""; 	// 선택한 진단 <Yes, No, 예외적>
    private String ansSelected = "";// 선택한 답변 

    /**
     * Terminal code picked by checkResult, used as the title key when setResult looks up
     * MAGICResult.
     */
    private String strResult = ""; 	// 결과값

    private int curPosition = 0; 	//현재 화면에 보여지고 있는 리스트의 인덱스(0,1,..)
    /**
     * Example: Next pressed on rows 0 and 3 leaves curPosition at 2, listPosition at whatever row
     * the second choice pointed to, and stepPositionList starting with 0 and 3.
     */
    private int listPosition = 0; 	// 현재 화면에 보여지는 진단의 index(step의 index)

    /**
     * Set by every Yes, No or Neutral press and by Prev. Next records a step only while it is true
     * and then clears it, so a second Next without a new choice changes nothing unless a result is
     * showing.
     */
    private boolean selectFlag = false; // 진단, 증상언급 Flag
    /**
     * Only a No press sets this to false; Neutral sets it true as Yes does. Next and Prev use it
     * to decide whether the spinner path applies.
     */
    private boolean yesSelected = true;         //예 진단여부

    /**
     * Text of the spinner item last selected. It is handed to appData.setstr_Magic when Next ends
     * the activity early, and cleared on restart.
     */
    private String strMagic = "";        // 마그네틱 공명 영상 여부

    /**
     * Set just before finish when result code 1 has already been set, so the finish override does
     * not replace it with code 4.
     */
    private boolean endFlag = false;

    // Data
    private ApplicationData appData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_magic);

        // The application object holds the login data and the lists this screen fills.
        appData = (ApplicationData) getApplicationContext();

        // Without a non-empty login ID, or if reading it throws, the user is sent to IntroActivity
        // with CLEAR_TOP. finish() does not return from onCreate, so the setup below still runs,
        // and the finish override reports code 4 because endFlag is still false.
        try{
            if (appData.mLoginData.getID() != null && ! TextUtils.isEmpty(appData.mLoginData.getID()))
            {
                Log.e("xxxxxxxxxxxxxxxxxx", "xxxxxxxxxxxxx" + appData.mLoginData.getID());
            }
            else
            {
                Intent i = new Intent(this, IntroActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                finish();
            }
        }
        catch(Exception e)
        {
            Intent i = new Intent(this, IntroActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            finish();
        }

        // Selections arrive in onItemSelected, which updates the Next label and strMagic.
        spMagic = (Spinner)findViewById(R.id.spmagic);
        adSpinMagic = ArrayAdapter.createFromResource(this, R.array.magic_type, android.R.layout.simple_spinner_item);
        adSpinMagic.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spMagic.setAdapter(adSpinMagic);
        spMagic.setOnItemSelectedListener(this);

        // The shared lists are replaced each time this screen is created, so initData fills empty
        // lists and mMagicProcess starts with no entries.
        appData.mMagic = new ArrayList<MagicData>();
        appData.mMagicAnswer = new ArrayList<MagicAnswerData>();
        appData.mMagicProcess = new ArrayList<MagicProcessData>();

        tvStep = (TextView) findViewById(R.id.MagicStepTextView);
        tvStrStep = (TextView) findViewById(R.id.MagicStepTitleTextView);
        tvQuestion = (TextView) findViewById(R.id.MagicQuestionTextView);


        Button btn = (Button) findViewById(R.id.MagicCloseButton);
        btn.setOnClickListener(this);


        btnYes = (Button) findViewById(R.id.MagicQuestionYesButton);
        btnYes.setOnClickListener(this);

        btnNo = (Button) findViewById(R.id.MagicQuestionNoButton);
        btnNo.setOnClickListener(this);

        btnNeutral = (Button) findViewById(R.id.MagicQuestionNothingButton);
        btnNeutral.setOnClickListener(this);

        saveNext = (Button) findViewById(R.id.MagicNextButton);
        saveNext.setOnClickListener(this);

        btnPrev = (Button) findViewById(R.id.MagicPrevButton);
        btnPrev.setOnClickListener(this);


        llMain = (LinearLayout) findViewById(R.id.MagicProcessLinear);
        llAnswer = (LinearLayout) findViewById(R.id.MagicAnswerLinear);


        // stepInfo gets its step list from Next and its result from setResult.
        stepInfo = new MagicProcessData();
        stepPositionList = new int[10];

        // The order matters. initViewSize must run before setView, which sizes buttons from
        // widthScale. initData must fill mMagic before setView reads row 0, so the MAGIC table
        // needs at least one row.
        initViewSize();

        initData();

        setView(listPosition);
    }

    /**
     * Scales the fixed pixel sizes of the layout to the actual screen, with 720x1280 as the design
     * size. Each size is multiplied by widthScale or heightScale and rounded up; on a 1080x1920
     * screen both scales are 1.5, so a 100 px header height becomes 150 px.
     */
    public void initViewSize() {
        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();
        // Example on 480x800: widthScale is 480/720, about 0.667, while heightScale is 800/1280 =
        // 0.625, so the two axes can scale by different amounts.
        widthScale = (float) width / 720.f;
        heightScale = (float) height / 1280.f;

        // On the design size both scales are 1.0 and the layout values stay as they are; the
        // scales are still kept for later sizing.
        if (width == 720 && height == 1280) {

        } else {
            LinearLayout layout_top = (LinearLayout) findViewById(R.id.MagicTopLinear);
            layout_top.getLayoutParams().height = (int) Math.ceil(layout_top.getLayoutParams().height * heightScale);

            LinearLayout layout_top_blank = (LinearLayout) findViewById(R.id.MagicTopBlank);
            layout_top_blank.getLayoutParams().width = (int) Math.ceil(layout_top_blank.getLayoutParams().width * widthScale);

            TextView tv_title = (TextView) findViewById(R.id.MagicTitleTextView);
            // getTextSize returns pixels, so the scaled value is set back with COMPLEX_UNIT_PX to
            // avoid a second density conversion.
            float size = tv_title.getTextSize();
            size = (float) Math.ceil(size * widthScale);
            tv_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);

            Button btnClose = (Button) findViewById(R.id.MagicCloseButton);
            btnClose.getLayoutParams().width = (int) Math.ceil(btnClose.getLayoutParams().width * widthScale);

            LinearLayout layout_step_title = (LinearLayout) findViewById(R.id.MagicStepTitleLinear);
            layout_step_title.getLayoutParams().height = (int) Math.ceil(layout_step_title.getLayoutParams().height * heightScale);
            int padding = layout_step_title.getPaddingLeft();
            padding = (int) Math.ceil(padding * widthScale);
            // Only the left padding is scaled and kept; top, right and bottom are set to 0.
            layout_step_title.setPadding(padding, 0, 0, 0);


            TextView tvStep = (TextView) findViewById(R.id.MagicStepTextView);
            size = tvStep.getTextSize();
            size = (float) Math.ceil(size * widthScale);
            tvStep.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);

            TextView tvStepTitle = (TextView) findViewById(R.id.MagicStepTitleTextView);
            size = tvStepTitle.getTextSize();
            size = (float) Math.ceil(size * widthScale);
            tvStepTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);


            LinearLayout llStepNum = (LinearLayout) findViewById(R.id.MagicStepNumberLinear);
            llStepNum.getLayoutParams().height = (int) Math.ceil(llStepNum.getLayoutParams().height * heightScale);
            padding = llStepNum.getPaddingLeft();
            padding = (int) Math.ceil(padding * widthScale);
            // The scaled left padding is applied to both sides, while top and bottom become 0.
            llStepNum.setPadding(padding, 0, padding, 0);


            LinearLayout llQuestion = (LinearLayout) findViewById(R.id.MagicQuestionLinear);
            int paddingLeft = llQuestion.getPaddingLeft();
            paddingLeft = (int) Math.ceil(paddingLeft * widthScale);
            int paddingTop = llQuestion.getPaddingTop();
            paddingTop = (int) Math.ceil(paddingTop * heightScale);
            // The scaled left padding is reused on the right, and the scaled top padding on the
            // bottom.
            llQuestion.setPadding(paddingLeft, paddingTop, paddingLeft, paddingTop);


            TextView tvQuestion = (TextView) findViewById(R.id.MagicQuestionTextView);
            size = tvQuestion.getTextSize();
            size = (float) Math.ceil(size * widthScale);
            tvQuestion.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);


            // llAnswer was found in onCreate, so it is scaled through the field.
            paddingLeft = llAnswer.getPaddingLeft();
            paddingLeft = (int) Math.ceil(paddingLeft * widthScale);
            paddingTop = llAnswer.getPaddingTop();
            paddingTop = (int) Math.ceil(paddingTop * heightScale);
            llAnswer.setPadding(paddingLeft, paddingTop, paddingLeft, paddingTop);

            LinearLayout llQuesButton = (LinearLayout) findViewById(R.id.MagicQuestionButtonLinear);
            llQuesButton.getLayoutParams().height = (int) Math.ceil(llQuesButton.getLayoutParams().height * heightScale);

            LinearLayout llNextButton = (LinearLayout) findViewById(R.id.MagicNextButtonLinear);
            llNextButton.getLayoutParams().height = (int) Math.ceil(llNextButton.getLayoutParams().height * heightScale);
            paddingLeft = llNextButton.getPaddingLeft();
            paddingLeft = (int) Math.ceil(paddingLeft * widthScale);
            paddingTop = llNextButton.getPaddingTop();
            paddingTop = (int) Math.ceil(paddingTop * heightScale);
            llNextButton.setPadding(paddingLeft, paddingTop, paddingLeft, paddingTop);
        }
    }

    /**
     * Reads the whole MAGIC table, ordered by mid, into appData.mMagic so that list index follows
     * row order, then reads MAGICAnswer into appData.mMagicAnswer. Columns are read by position,
     * so the tables must keep the column order used below.
     */
    public void initData() {
        MagicData data = null;
        MagicAnswerData ansData = null;

        // Each database method opens its own helper with the same file name and version 1, and
        // closes the database when done.
        SmartQIDBHelper helper = new SmartQIDBHelper(this, "SmartQI_2.sqlite", null, 1);
        SQLiteDatabase db = helper.getReadableDatabase();
        
        // magic
        String sql = "select * from MAGIC order by mid";
        Cursor c = db.rawQuery(sql, null);
        c.moveToFirst();
        // The loop is bounded by getCount, so an empty table leaves the list empty.
        for(int i=0;i<c.getCount();i++) {
            data = new MagicData();
            data.setMid(c.getInt(0));
            data.setStep(c.getString(1));
            data.setStepString(c.getString(2));
            data.setNextYes(c.getString(3));
            data.setStringYes(c.getString(4));
            data.setNextNo(c.getString(5));
            data.setStringNo(c.getString(6));
            data.setNextNeutral(c.getString(7));
            data.setStringNeutral(c.getString(8));
            data.setQuestion(c.getString(9));
            data.setAnswerYes(c.getInt(10));
            data.setAnswerNo(c.getInt(11));
            data.setAnswerNeutral(c.getInt(12));
            data.setQuestionDescriptionTitle(c.getString(13));
            data.setQuestionDescription(c.getString(14));
            appData.mMagic.add(data);
            c.moveToNext();
        }
        c.close();

        // magic answer
        sql = "select * from MAGICAnswer order by answer_id";
        c = db.rawQuery(sql, null);
        c.moveToFirst();
        for(int i=0;i<c.getCount();i++) {
            ansData = new MagicAnswerData();
            ansData.setAnswerId(c.getInt(0));
            ansData.setAnswerType(c.getInt(1));

            String answer = "";
            // Up to 15 answer texts sit in columns 3 to 17. Reading stops at the first empty
            // string, so answers after a blank column are not loaded. Column 2, the count read by
            // insertAnswerYes, is not used here.
            for(int j=3;j<3+15;j++)
            {
                answer = c.getString(j);
                if(answer.compareTo("") == 0){
                    break;
                }
                ansData.answerList.add(answer);
            }

            appData.mMagicAnswer.add(ansData);
            c.moveToNext();
        }
        c.close();


        // Both cursors are closed before the database.
        db.close();
    }

    /**
     * Shows the mMagic row at position: step labels, question, button texts and widths. It then
     * appends to llAnswer the Yes and No answer lists and any description. It does not clear
     * llAnswer; the advancing branch of Next clears it before calling.
     */
    public void setView(int position) {
        MagicData curData =  appData.mMagic.get(position);

        tvStep.setText( "STEP " + curData.getStep());
        tvStrStep.setText(curData.getStepString());
        tvQuestion.setText(curData.getQuestion());
        // A NextNeutral of "0" means the row has no third choice, so Yes and No widen to 310
        // design pixels and the Neutral button and textView3 are hidden; otherwise three 205-pixel
        // buttons are shown. At widthScale 1.5, 310 gives 465 px and 205 gives 307.5, rounded up
        // to 308 px.
        if(curData.getNextNeutral().compareTo("0") == 0)
        {
            btnYes.getLayoutParams().width = (int)Math.ceil(310.f * widthScale);
            btnNo.getLayoutParams().width = (int)Math.ceil(310.f * widthScale);
            btnNeutral.setVisibility(View.GONE);
            findViewById(R.id.textView3).setVisibility(View.GONE);
        }
        else
        {
            btnYes.getLayoutParams().width = (int)Math.ceil(205.f * widthScale);
            btnNo.getLayoutParams().width = (int)Math.ceil(205.f * widthScale);
            btnNeutral.getLayoutParams().width = (int)Math.ceil(205.f * widthScale);

            btnNeutral.setText(curData.getStringNeutral());
            btnNeutral.setVisibility(View.VISIBLE);
            findViewById(R.id.textView3).setVisibility(View.VISIBLE);
        }
        btnYes.setText(curData.getStringYes());
        btnNo.setText(curData.getStringNo());

        // An answer id of 0 means that choice has no list. A list that is built starts hidden
        // until its button is pressed.
        if(curData.getAnswerYes() != 0)
        {
            insertAnswerYes(curData.getAnswerYes());
        }
        if(curData.getAnswerNo() != 0)
        {
            insertAnswerNo(curData.getAnswerNo());
        }

        // An empty title means the row has no description block.
        if(curData.getQuestionDescriptionTitle().compareTo("") != 0)
        {
            insertQuestionDescription(curData);
        }
    }

    /**
     * Builds a vertical block with a bold title over normal text and appends it to llAnswer. The
     * previous llDesc is only emptied, not detached, so its empty container stays in llAnswer
     * until llAnswer itself is cleared.
     */
    public void insertQuestionDescription(MagicData data)
    {
        if(llDesc != null)
        {
            llDesc.removeAllViews();
        }

        llDesc = new LinearLayout(this);
        LinearLayout.LayoutParams params_llDesc = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        llDesc.setLayoutParams(params_llDesc);
        llDesc.setOrientation(LinearLayout.VERTICAL);

        // dp3 becomes the title's bottom margin; at density 2.0 it is (int)(3 * 2 + 0.5) = 6 px.
        final float scale = this.getResources().getDisplayMetrics().density;
        int dp1 = (int) (1 * scale + 0.5f);
        int dp2 = (int) (2 * scale + 0.5f);
        int dp3 = (int) (3 * scale + 0.5f);
        int dp4 = (int) (4  * scale + 0.5f);
        int dp5 = (int) (5 * scale + 0.5f);
        int dp7 = (int) (7  * scale + 0.5f);
        int dp10 = (int) (10 * scale + 0.5f);
        int dp15 = (int) (15  * scale + 0.5f);

        TextView tvTitle = new TextView(this);
        LinearLayout.LayoutParams params_tvTitle = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params_tvTitle.bottomMargin = dp3;
        tvTitle.setLayoutParams(params_tvTitle);
        // Text sizes are design pixels scaled by width only: at widthScale 1.5 the title's 28
        // becomes 42 px and the body's 27 becomes 41 px (40.5 rounded up).
        float size_title = 28;
        size_title = (float) Math.ceil(size_title * widthScale);
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, size_title);
        tvTitle.setText(data.getQuestionDescriptionTitle());
        tvTitle.setSingleLine(false);
        // The font is loaded from the app's assets on each call.
        tvTitle.setTypeface(Typeface.createFromAsset(getAssets(), "DroidSans.ttf"), Typeface.BOLD);

        TextView tvContent = new TextView(this);
        LinearLayout.LayoutParams params_tvContent = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        tvContent.setLayoutParams(params_tvContent);
        float size = 27;
        size = (float) Math.ceil(size * widthScale);
        tvContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        tvContent.setText(data.getQuestionDescription());
        tvContent.setSingleLine(false);
        tvContent.setTypeface(Typeface.createFromAsset(getAssets(), "DroidSans.ttf"), Typeface.NORMAL);

        llDesc.addView(tvTitle);
        llDesc.addView(tvContent);
        llDesc.setVisibility(View.VISIBLE);
        llAnswer.addView(llDesc);
    }

    /**
     * Builds the same block as insertQuestionDescription, filled from a MagicResultData, and hides
     * llMain so only the result text remains. When setResult found no row, the block is built from
     * a freshly constructed MagicResultData.
     */
    public void insertResult(MagicResultData data) {
        if(llDesc != null)
        {
            llDesc.removeAllViews();
        }

       llDesc = new LinearLayout(this);
        LinearLayout.LayoutParams params_llDesc = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        llDesc.setLayoutParams(params_llDesc);
        llDesc.setOrientation(LinearLayout.VERTICAL);

        final float scale = this.getResources().getDisplayMetrics().density;
        int dp1 = (int) (1 * scale + 0.5f);
        int dp2 = (int) (2 * scale + 0.5f);
        int dp3 = (int) (3 * scale + 0.5f);
        int dp4 = (int) (4  * scale + 0.5f);
        int dp5 = (int) (5 * scale + 0.5f);
        int dp7 = (int) (7  * scale + 0.5f);
        int dp10 = (int) (10 * scale + 0.5f);
        int dp15 = (int) (15  * scale + 0.5f);

        TextView tvTitle = new TextView(this);
        LinearLayout.LayoutParams params_tvTitle = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params_tvTitle.bottomMargin = dp3;
        tvTitle.setLayoutParams(params_tvTitle);
        float size_title = 28;
        size_title = (float) Math.ceil(size_title * widthScale);
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, size_title);
        tvTitle.setText(data.getResultTitle());
        tvTitle.setSingleLine(false);
        tvTitle.setTypeface(Typeface.createFromAsset(getAssets(), "DroidSans.ttf"), Typeface.BOLD);
  
        TextView tvContent = new TextView(this);
        LinearLayout.LayoutParams params_tvContent = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        tvContent.setLayoutParams(params_tvContent);
        float size = 27;
        size = (float) Math.ceil(size * widthScale);
        tvContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        tvContent.setText(data.getResultContent());
        tvContent.setSingleLine(false);
        tvContent.setTypeface(Typeface.createFromAsset(getAssets(), "DroidSans.ttf"), Typeface.NORMAL);

        llDesc.addView(tvTitle);
        llDesc.addView(tvContent);
        llDesc.setVisibility(View.VISIBLE);
        llAnswer.addView(llDesc);

        // Prev and the restart path make llMain visible again.
        llMain.setVisibility(View.GONE);
        
    }

    /**
     * Looks up one MAGICAnswer row by id, reads its count from column 2 and that many texts from
     * column 3 on. It builds one line per text, a check button plus label, inside a new llYes that
     * is added to llAnswer hidden. With no matching row or a count of 0 it returns before touching
     * cYes or llYes, so both keep their earlier values.
     */
    public void insertAnswerYes(int ansType)
    {
        MagicAnswerData data = new MagicAnswerData();

        SmartQIDBHelper helper = new SmartQIDBHelper(this, "SmartQI_2.sqlite", null, 1);
        SQLiteDatabase db = helper.getReadableDatabase();
        
        String sql = "select * from MAGICAnswer where answer_id='" + ansType + "'";
        Cursor c = db.rawQuery(sql, null);
        c.moveToFirst();
        // The fields are filled only when the row exists.
        if(c.getCount() != 0) {
            data.setAnswerId(c.getInt(0));
            data.setAnswerType(c.getInt(1));
            data.setAnswerCount(c.getInt(2));
            for(int j=0;j<data.getAnswerCount();j++)
            {
                String answer = c.getString(j+3);
                data.answerList.add(answer);
            }
        }
        c.close();

        db.close();

        int count = data.getAnswerCount();
        if(count == 0) {
            return;
        }

        // Rows get 10 design pixels of padding and a 54x50 check button, each scaled and rounded
        // up.
        int paddingLR = (int) Math.ceil(10 * widthScale);
        int paddingTB = (int) Math.ceil(10 * heightScale);



        int width_btn = (int) Math.ceil(54.f * widthScale);
        int height_btn = (int) Math.ceil(50.0f * heightScale);

        final float scale = this.getResources().getDisplayMetrics().density;
        int dp1 = (int) (1 * scale + 0.5f);
        int dp2 = (int) (2 * scale + 0.5f);
        int dp3 = (int) (3 * scale + 0.5f);
        int dp4 = (int) (4  * scale + 0.5f);
        int dp5 = (int) (5 * scale + 0.5f);
        int dp7 = (int) (7  * scale + 0.5f);
        int dp10 = (int) (10 * scale + 0.5f);
        int dp15 = (int) (15  * scale + 0.5f);

        // cYes is replaced on every call that reaches this point, so its rows match the llYes
        // built here.
        cYes = new AnswerList();
        cYes.alAnswer = new ArrayList<AnswerRow>();
  
        // The old llYes is emptied but stays attached to llAnswer.
        if(llYes != null)
        {
            llYes.removeAllViews();
        }

        llYes = new LinearLayout(this);
        LinearLayout.LayoutParams params_llYes = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        llYes.setLayoutParams(params_llYes);
        llYes.setOrientation(LinearLayout.VERTICAL);

        for(int i=0;i<count;i++) {
            AnswerRow ans = new AnswerRow();
          
            ans.llAnswer = new LinearLayout(this);
            LinearLayout.LayoutParams params_llAns = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            ans.llAnswer.setLayoutParams(params_llAns);
            ans.llAnswer.setOrientation(LinearLayout.HORIZONTAL);
            ans.llAnswer.setPadding(paddingLR, paddingTB, paddingLR, paddingTB);
  
            ans.btnCheck = new Button(this);
            LinearLayout.LayoutParams params_btnCheck = new LinearLayout.LayoutParams(width_btn, height_btn);
            params_btnCheck.gravity = Gravity.CENTER;
            params_btnCheck.rightMargin = dp5;
            ans.btnCheck.setLayoutParams(params_btnCheck);
            ans.btnCheck.setBackgroundResource(R.drawable.magic_check);
            // The id 1 routes clicks from these buttons to case 1 of onClick, and the tag is the
            // row index that handler reads back. Every Yes row shares this id, so only the tag
            // tells them apart.
            ans.btnCheck.setId(1);
            ans.btnCheck.setTag(i);
            ans.btnCheck.setOnClickListener(this);

            ans.tvAns = new TextView(this);
            LinearLayout.LayoutParams params_tvAns = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params_tvAns.gravity = Gravity.CENTER_VERTICAL;
            ans.tvAns.setLayoutParams(params_tvAns);
            float size = 28;
            size = (float) Math.ceil(size * widthScale);
            ans.tvAns.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
            ans.tvAns.setText(data.answerList.get(i));
            ans.tvAns.setSingleLine(false);
            ans.tvAns.setTypeface(Typeface.createFromAsset(getAssets(), "DroidSans.ttf"), Typeface.NORMAL);

            ans.llAnswer.addView(ans.btnCheck);
            ans.llAnswer.addView(ans.tvAns);

            cYes.alAnswer.add(ans);

            llYes.addView(ans.llAnswer);
        }

        llAnswer.addView(llYes);
        // Stays hidden until onYesSelected shows it.
        llYes.setVisibility(View.GONE);
    }

    /**
     * Mirror of insertAnswerYes for the No choice. It fills cNo and llNo and gives its check
     * buttons id 2, which onClick routes to case 2.
     */
    public void insertAnswerNo(int ansType)
    {
        MagicAnswerData data = new MagicAnswerData();

        SmartQIDBHelper helper = new SmartQIDBHelper(this, "SmartQI_2.sqlite", null, 1);
        SQLiteDatabase db = helper.getReadableDatabase();
        
        String sql = "select * from MAGICAnswer where answer_id='" + ansType + "'";
        Cursor c = db.rawQuery(sql, null);
        c.moveToFirst();
        if(c.getCount() != 0) {
            data.setAnswerId(c.getInt(0));
            data.setAnswerType(c.getInt(1));
            data.setAnswerCount(c.getInt(2));
            for(int j=0;j<data.getAnswerCount();j++)
            {
                String answer = c.getString(j+3);
                data.answerList.add(answer);
            }
        }
        c.close();

        db.close();

        int count = data.getAnswerCount();
        if(count == 0) {
            return;
        }

        int paddingLR = (int) Math.ceil(10 * widthScale);
        int paddingTB = (int) Math.ceil(10 * heightScale);

        int width_btn = (int) Math.ceil(54.f * widthScale);
        int height_btn = (int) Math.ceil(50.0f * heightScale);

        final float scale = this.getResources().getDisplayMetrics().density;
        int dp1 = (int) (1 * scale + 0.5f);
        int dp2 = (int) (2 * scale + 0.5f);
        int dp3 = (int) (3 * scale + 0.5f);
        int dp4 = (int) (4  * scale + 0.5f);
        int dp5 = (int) (5 * scale + 0.5f);
        int dp7 = (int) (7  * scale + 0.5f);
        int dp10 = (int) (10 * scale + 0.5f);
        int dp15 = (int) (15  * scale + 0.5f);

        cNo = new AnswerList();
        cNo.alAnswer = new ArrayList<AnswerRow>();

        if(llNo != null)
        {
            llNo.removeAllViews();
        }

        llNo = new LinearLayout(this);
        LinearLayout.LayoutParams params_llNo = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        llNo.setLayoutParams(params_llNo);
        llNo.setOrientation(LinearLayout.VERTICAL);

        for(int i=0;i<count;i++) {
            AnswerRow ans = new AnswerRow();

            ans.llAnswer = new LinearLayout(this);
            LinearLayout.LayoutParams params_llAns = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            ans.llAnswer.setLayoutParams(params_llAns);
            ans.llAnswer.setOrientation(LinearLayout.HORIZONTAL);
            ans.llAnswer.setPadding(paddingLR, paddingTB, paddingLR, paddingTB);

            ans.btnCheck = new Button(this);
            LinearLayout.LayoutParams params_btnCheck = new LinearLayout.LayoutParams(width_btn, height_btn);
            params_btnCheck.gravity = Gravity.CENTER;
            params_btnCheck.rightMargin = dp5;
            ans.btnCheck.setLayoutParams(params_btnCheck);
            ans.btnCheck.setBackgroundResource(R.drawable.magic_check);
            ans.btnCheck.setId(2);
            ans.btnCheck.setTag(i);
            ans.btnCheck.setOnClickListener(this);

            ans.tvAns = new TextView(this);
            LinearLayout.LayoutParams params_tvAns = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params_tvAns.gravity = Gravity.CENTER_VERTICAL;
            ans.tvAns.setLayoutParams(params_tvAns);
            float size = 28;
            size = (float) Math.ceil(size * widthScale);
            ans.tvAns.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
            ans.tvAns.setText(data.answerList.get(i));
            ans.tvAns.setSingleLine(false);
            ans.tvAns.setTypeface(Typeface.createFromAsset(getAssets(), "DroidSans.ttf"), Typeface.NORMAL);

            ans.llAnswer.addView(ans.btnCheck);
            ans.llAnswer.addView(ans.tvAns);

            cNo.alAnswer.add(ans);

            llNo.addView(ans.llAnswer);
        }

        llAnswer.addView(llNo);
        llNo.setVisibility(View.GONE);
    }

    /**
     * Returns true when a next-step value is one of nine terminal codes, meaning the branch ends
     * in a MAGICResult entry rather than another question row. Matching is exact and
     * case-sensitive; any other value is treated as a step name to find in mMagic.
     */
    public boolean checkResult(String step) {
        boolean flag = false;
        if(step.compareTo("OD") == 0) {
            flag = true;
        } else if(step.compareTo("UD>2") == 0) {
            flag = true;
        } else if(step.compareTo("LAA-LC") == 0) {
            flag = true;
        } else if(step.compareTo("UD-IC") == 0) {
            flag = true;
        } else if(step.compareTo("LAA-BR") == 0) {
            flag = true;
        } else if(step.compareTo("SVO") == 0) {
            flag = true;
        } else if(step.compareTo("Possible CE") == 0) {
            flag = true;
        } else if(step.compareTo("LAA") == 0) {
            flag = true;
        } else if(step.compareTo("CE") == 0) {
            flag = true;
        }

        return flag;
    }

    /**
     * A no-argument overload next to Activity.setResult(int, Intent). It looks up the MAGICResult
     * row whose title equals strResult, stores it in stepInfo.result when found, and shows data
     * through insertResult in either case.
     */
    public void setResult() {
        MagicResultData data = new MagicResultData();

        SmartQIDBHelper helper = new SmartQIDBHelper(this, "SmartQI_2.sqlite", null, 1);
        SQLiteDatabase db = helper.getReadableDatabase();
  
        // strResult comes from the codes accepted by checkResult, so the title column must hold
        // those same strings.
        String sql = "select * from MAGICResult where title='" + strResult + "'";
        Cursor c = db.rawQuery(sql, null);
        c.moveToFirst();
        if(c.getCount() != 0) {
            data.setResultId(c.getInt(0));
            data.setResultTitle(c.getString(1));
            data.setResultContent(c.getString(2));

            stepInfo.result = data;
        }
        c.close();

        db.close();

        insertResult(data);
    }

    /**
     * Marks Yes as chosen and works out where Next will go, without moving yet. selected becomes
     * the row index of the next step, or -1 with strResult set when the branch ends in a result.
     * The Yes list is shown with every check cleared, the No list is hidden, and ansSelected is
     * emptied so an answer must be picked again.
     */
    public void onYesSelected()
    {
        btnYes.setBackgroundResource(R.drawable.b_red);
        btnNo.setBackgroundResource(R.drawable.b_gary);
        btnNeutral.setBackgroundResource(R.drawable.b_gary);

        String next = appData.mMagic.get(listPosition).getNextYes();

        if(!checkResult(next)) {
            // The search starts at the current row and does not stop at a match, so the last
            // matching row wins; if none matches, selected keeps its previous value. Example: from
            // row 2 with rows 4 and 6 both carrying the NextYes step name, selected becomes 6.
            for(int i=listPosition;i<appData.mMagic.size();i++) {
                if(next.compareTo(appData.mMagic.get(i).getStep()) == 0) {
                    selected = i;
                }
            }

            strSelect = appData.mMagic.get(listPosition).getStringYes();
        } else {
            selected = -1;
            strSelect = appData.mMagic.get(listPosition).getStringYes();
            strResult = next;
        }

        // cYes is assigned before llYes in insertAnswerYes, so it is non-null whenever llYes is.
        if(llYes != null)
        {
            llYes.setVisibility(View.VISIBLE);
            for(int i=0;i<cYes.alAnswer.size();i++)
            {
                cYes.alAnswer.get(i).btnCheck.setBackgroundResource(R.drawable.magic_check);
            }
            ansSelected ="";
        }
        else
        {
            ansSelected ="";

        }
        if(llNo != null)
        {

            llNo.setVisibility(View.GONE);
            ansSelected ="";
        }
    }

    /**
     * Mirror of onYesSelected for the No button, using NextNo and StringNo. It shows the No list
     * with checks cleared, hides the Yes list and empties ansSelected.
     */
    public void onNoSelected()
    {
        btnYes.setBackgroundResource(R.drawable.b_gary);
        btnNo.setBackgroundResource(R.drawable.b_red);
        btnNeutral.setBackgroundResource(R.drawable.b_gary);

        String next = appData.mMagic.get(listPosition).getNextNo();

        if(!checkResult(next)) {
            for(int i=listPosition;i<appData.mMagic.size();i++) {
                if(next.compareTo(appData.mMagic.get(i).getStep()) == 0) {
                    selected = i;
                }
            }

            strSelect = appData.mMagic.get(listPosition).getStringNo();
        } else {
            selected = -1;
            strSelect = appData.mMagic.get(listPosition).getStringNo();
            strResult = next;
        }

        if(llYes != null)
        {
            llYes.setVisibility(View.GONE);
            ansSelected ="";

        }
        if(llNo != null)
        {
            llNo.setVisibility(View.VISIBLE);
            for(int i=0;i<cNo.alAnswer.size();i++)
            {
                cNo.alAnswer.get(i).btnCheck.setBackgroundResource(R.drawable.magic_check);
            }
            ansSelected ="";
        }
        else
        {
            ansSelected ="";

        }
    }

    /**
     * Neutral has no answer list, so both lists are hidden and, as with Yes and No, ansSelected is
     * reset.
     */
    public void onNeutralSelected()
    {
        btnYes.setBackgroundResource(R.drawable.b_gary);
        btnNo.setBackgroundResource(R.drawable.b_gary);
        btnNeutral.setBackgroundResource(R.drawable.b_red);

        // The target is found exactly as for Yes and No.
        String next = appData.mMagic.get(listPosition).getNextNeutral();

        if(!checkResult(next)) {
            for(int i=listPosition;i<appData.mMagic.size();i++) {
                if(next.compareTo(appData.mMagic.get(i).getStep()) == 0) {
                    selected = i;
                }
            }

            strSelect = appData.mMagic.get(listPosition).getStringNeutral();
        } else {
            selected = -1;
            strSelect = appData.mMagic.get(listPosition).getStringNeutral();
            strResult = next;
        }

        if(llYes != null)
        {
            llYes.setVisibility(View.GONE);

        }
        if(llNo != null)
        {
            llNo.setVisibility(View.GONE);

        }
        ansSelected ="";
    }

    /**
     * Handles the fixed buttons by resource id, and the generated check buttons by the ids 1 and 2
     * set in insertAnswerYes and insertAnswerNo.
     */
    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.MagicCloseButton:

                finish();
                break;
            case  R.id.MagicQuestionYesButton :
                // Yes and Neutral hide the spinner. No shows it only on the first step, where Next
                // can end the flow with the spinner's value.
                yesSelected=true;
                spMagic.setVisibility(View.GONE);
                onYesSelected();
                selectFlag = true;
                break;
            case  R.id.MagicQuestionNoButton :
                if(curPosition==0) {
                    spMagic.setVisibility(View.VISIBLE);
                }
                yesSelected=false;
                onNoSelected();
                selectFlag = true;
                break;
            case  R.id.MagicQuestionNothingButton   :
                yesSelected=true;
                spMagic.setVisibility(View.GONE);
                onNeutralSelected();
                selectFlag = true;
                break;
            case R.id.MagicPrevButton:
            {
                // Returning to the first step hides Prev again. The spinner reappears only if the
                // last Yes, No or Neutral press was No.
                if(curPosition==1) {
                    btnPrev.setVisibility(View.GONE);
                  }
                if(curPosition==1 && yesSelected==false){
                    spMagic.setVisibility(View.VISIBLE);
                }else {
                    spMagic.setVisibility(View.GONE);
                }

                llMain.setVisibility(View.VISIBLE);
              
                if(llYes != null)
                {
                    llYes.removeAllViews();
                    llYes = null;
                }

                if(llNo != null)
                {
                    llNo.removeAllViews();
                    llNo = null;

                }

                if(llNeutral != null)
                {
                    llNo.removeAllViews();
                    llNo = null;

                }

                if(llDesc != null)
                {
                    llDesc.removeAllViews();
                    llDesc = null;
                }

                saveNext.setText("저장 후 다음");

                // selected is first set to the row being left; the replayed choice below computes
                // it again.
                selected = listPosition;
                curPosition--;

                // Example: with stepPositionList starting 0, 3 and curPosition 2, Prev makes
                // curPosition 1 and listPosition 3. It then reads stepInfo.step at index 1, the
                // choice made on row 3.
                listPosition = stepPositionList[curPosition];
                MagicStepData stepData = stepInfo.step.get(curPosition);

                setView(listPosition);

                // The stored choice is matched against the button labels, so the replay depends on
                // the row's Yes, No and Neutral texts being distinct. The matching handler clears
                // the checks, then the stored answer is checked again by comparing label text.
                if(btnYes.getText().toString().compareTo(stepData.getSelect()) == 0) {
                    onYesSelected();

                    if(llYes != null) {
                        for(int i=0;i<cYes.alAnswer.size();i++) {
                            if(cYes.alAnswer.get(i).tvAns.getText().toString().compareTo(stepData.getAnsSelect()) == 0) {
                                cYes.alAnswer.get(i).btnCheck.setBackgroundResource(R.drawable.magic_check_o);
                            }
                        }
                    }
                } else if(btnNo.getText().toString().compareTo(stepData.getSelect()) == 0) {
                    onNoSelected();

                    if(llNo != null) {
                        for(int i=0;i<cNo.alAnswer.size();i++) {
                            if(cNo.alAnswer.get(i).tvAns.getText().toString().compareTo(stepData.getAnsSelect()) == 0) {
                                cNo.alAnswer.get(i).btnCheck.setBackgroundResource(R.drawable.magic_check_o);
                            }
                        }
                    }
                } else {
                    onNeutralSelected();
                }

                // These are restored after the handler above, which empties ansSelected.
                ansSelected = stepData.getAnsSelect();
                strSelect = stepData.getSelect();

                // The record of the step being returned to is dropped, and pressing Next adds it
                // back with the choice made now. So stepInfo.step has exactly curPosition entries
                // whenever a question is shown, and the path, no longer at a result, leaves the
                // process list until Next reaches a result again.
                stepInfo.step.remove(curPosition);
                appData.mMagicProcess.remove(stepInfo);

                selectFlag = true;

                break;
            }
            // Next has three cases, tried in order: ending early from the first step when No was
            // chosen and a spinner item other than 0 is selected; opening MagicResultActivity once
            // a result is shown (selected == -2); and otherwise recording the current choice if
            // one was made.
            case R.id.MagicNextButton:

                // The spinner is hidden on every Next press and stays hidden unless a later No or
                // Prev shows it.
                spMagic.setVisibility(View.GONE);
                if(curPosition==0 && spMagic.getSelectedItemPosition()!= 0 && yesSelected == false){
                    Intent intent = new Intent();
                    appData.setstr_Magic(strMagic);
                    // This is Activity.setResult with code 1, not the result lookup defined above;
                    // endFlag keeps the finish override from replacing it.
                    setResult(1, intent);
                    endFlag = true;
                    finish();
                }
             else if(selected == -2) {
                Log.e("xxxxxxxxstrMagic", ""+strMagic);
                Intent intent = new Intent(this, MagicResultActivity.class);
                // Request code 1 is the one onActivityResult handles.
                startActivityForResult(intent, 1);
            } else if(selectFlag) {
                selectFlag = false;
                if(curPosition==0){
                    btnPrev.setVisibility(View.VISIBLE);}

                // The row index is stored at the current depth before curPosition advances, so
                // Prev can find it.
                stepPositionList[curPosition] = listPosition;

                MagicStepData stepData = new MagicStepData();
                stepData.setAnsSelect(ansSelected);
                stepData.setSelect(strSelect);
                stepData.setStep(appData.mMagic.get(listPosition).getStep());
                stepData.setStepString(appData.mMagic.get(listPosition).getStepString());
                Log.e("xxxxxansSelected", ""+ansSelected);

                stepInfo.step.add(stepData);

                if(llYes != null)
                {
                    llYes.removeAllViews();
                    llYes = null;
                }

                if(llNo != null)
                {
                    llNo.removeAllViews();
                    llNo = null;

                }

                if(llNeutral != null)
                {
                    llNo.removeAllViews();
                    llNo = null;

                }
                if(llDesc != null)
                {
                    llDesc.removeAllViews();
                    llDesc = null;
                }

                // A result is shown in place. curPosition still advances so Prev can step back to
                // the last question, and selected becomes -2 so the next press opens
                // MagicResultActivity.
                if(selected == -1) {
                    // The same stepInfo object goes into the process list; Prev from the result
                    // takes it out again. A restart replaces it with a new object.
                    appData.mMagicProcess.add(stepInfo);
                    setResult();
                    saveNext.setText("결과값 보기");
                    selected = -2;
                    curPosition++;
                    } else {
                    // Moves to the chosen row: the buttons turn grey again and llAnswer is cleared
                    // before setView appends the new row's views.
                    curPosition++;
                    listPosition = selected;
                    btnYes.setBackgroundResource(R.drawable.b_gary);
                    btnNo.setBackgroundResource(R.drawable.b_gary);
                    btnNeutral.setBackgroundResource(R.drawable.b_gary);
                    llAnswer.removeAllViews();
                    setView(listPosition);
                }  
            }
        break;
        // Check button in the Yes list. Its tag is the row index; every row is reset to the
        // unchecked drawable and only this one is checked, so at most one answer is marked. Its
        // label text becomes ansSelected.
        case 1:
            	int position = Integer.parseInt(v.getTag().toString());
            	for(int i=0;i<cYes.alAnswer.size();i++) {
            		cYes.alAnswer.get(i).btnCheck.setBackgroundResource(R.drawable.magic_check);
            	}
            	
            	cYes.alAnswer.get(position).btnCheck.setBackgroundResource(R.drawable.magic_check_o);
                ansSelected = cYes.alAnswer.get(position).tvAns.getText().toString();
        	
               break;
        // Same single-choice handling for the No list.
        case 2:
            position = Integer.parseInt(v.getTag().toString());
            for(int i=0;i<cNo.alAnswer.size();i++) {
                cNo.alAnswer.get(i).btnCheck.setBackgroundResource(R.drawable.magic_check);
            }
            cNo.alAnswer.get(position).btnCheck.setBackgroundResource(R.drawable.magic_check_o);
            ansSelected = cNo.alAnswer.get(position).tvAns.getText().toString();
                break;
    }
    }
    /**
     * Handles the reply from MagicResultActivity. Code 1 closes this screen with code 1 and an
     * empty str_Magic; code 2 restarts the flow at row 0; any other code leaves the result screen
     * as it is.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1) {
            if (resultCode == 1) {
                Intent intent = new Intent();
                Log.e("xxxxxxxxcurPosition", "" + curPosition);
               appData.setstr_Magic("");
               setResult(1, intent);

                endFlag = true;
               finish();
            }else if(resultCode == 2){
                   if(llYes != null)
                        {
                            llYes.removeAllViews();
                            llYes = null;
                        }

                        if(llNo != null)
                        {
                            llNo.removeAllViews();
                            llNo = null;

                        }

                        if(llNeutral != null)
                        {
                            llNo.removeAllViews();
                            llNo = null;

                        }

                        if(llDesc != null)
                        {
                            llDesc.removeAllViews();
                            llDesc = null;
                        }
                    
                	// The path state goes back to its onCreate values: mMagicProcess is emptied
                	// and stepInfo is replaced with a new object.
                	strMagic="";
                    selected = 0; //결과값 들어오는 넘버 초기화
                    strSelect = ""; //진단명 초기화
                    ansSelected = ""; //선택한 증상 초기화
                    strResult = ""; //결과값 초기화

                    curPosition = 0;
                    stepInfo = new MagicProcessData();

                    listPosition = 0;

                    selectFlag = false;

                    appData.mMagicProcess.clear();

                    // Every slot is zeroed, so no row index from the previous path remains.
                    for(int i=0;i<stepPositionList.length;i++) {
                        stepPositionList[i] = 0;
                    }

                    cYes = null;
                    cNo = null;

                    btnYes.setBackgroundResource(R.drawable.b_gary);
                    btnNo.setBackgroundResource(R.drawable.b_gary);
                    btnNeutral.setBackgroundResource(R.drawable.b_gary);
                    btnPrev.setVisibility(View.GONE);
                    saveNext.setText("저장 후 다음");
                    llMain.setVisibility(View.VISIBLE);
                    // llAnswer is not cleared here; the earlier child layouts were emptied above,
                    // and setView appends the first row's views.
                    setView(listPosition);
                
            }

        }
    }







    /**
     * Any exit that did not set endFlag reports result code 4 with a result_id extra of -2. This
     * covers the close button, the back key and the missing-login redirect.
     */
    @Override
    public void finish() {
        if(! endFlag) {
            Bundle extra = new Bundle();
            Intent intent = new Intent();
            extra.putInt("result_id", -2);
            intent.putExtras(extra);

            setResult(4, intent);
        }

        super.finish();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The bundle is emptied before the superclass writes its own state into it.
        outState.clear();

        super.onSaveInstanceState(outState);
    }
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.spmagic:
                // Item 0 keeps the usual Next label, and any other item switches to the completion
                // label, matching the early end that Next takes on the first step after No.
                // strMagic takes the item's text on every selection.
                if (position == 0) {
                    saveNext.setText("저장 후 다음");
                } else
                {
                    saveNext.setText("저장 후 완료");
                }
                strMagic = adSpinMagic.getItem(position).toString();
                break;
            default:
                break;
        }
    }
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**********************************************
     * AnswerRow Class
     *
     **********************************************/
    private class AnswerRow {
        /**
         * One generated answer line: the horizontal layout, its check button, and the label whose
         * text is compared when a choice is restored.
         */
        public LinearLayout llAnswer = null;
        public Button btnCheck = null;
        public TextView tvAns = null;
    }

    /**********************************************
     * AnswerList Class
     *
     **********************************************/
    private class AnswerList {
        /**
         * Rows in display order, so a check button's tag indexes this list.
         */
        public ArrayList<AnswerRow> alAnswer = null;
    }
}
