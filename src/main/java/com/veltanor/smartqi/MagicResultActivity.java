/*
 * Shows the outcome of a finished process as a screen with a result text and one row per recorded
 * step, taken from the first entry of the application-wide mMagicProcess list. onCreate reads the
 * "flag" and "result" extras to decide which action buttons appear. It then rescales the inflated
 * views from a 720x1280 baseline and fills the step rows. The rows are sized with the scale
 * factors stored in the fields, so initViewSize must run before insertResult. Each exit path
 * returns a result code to the caller: 1 from the complete button, 2 from the go-first button, and
 * 4 from every other way out. endFlag keeps finish() from replacing codes 1 and 2 with 4.
 */
package com.veltanor.smartqi;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltanor.smartqi.data.MagicProcessData;

public class MagicResultActivity extends Activity implements OnClickListener {

    private ApplicationData appData;
    /**
     * Ratio of the current display width to 720, set in initViewSize. If insertResult ran before
     * it, this would still be 0 and every scaled size would round to 0.
     */
    private float widthScale;
    private float heightScale;
    /**
     * Set to true only by the complete and go-first buttons, so the finish() override keeps their
     * result code instead of writing 4.
     */
    private boolean endFlag = false;
    private LinearLayout llStep;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_magic_result);

        appData = (ApplicationData) getApplicationContext();
        llStep = (LinearLayout) findViewById(R.id.MagicResultStepViewLinear);
        // Both extras default to 0 when the starting intent does not carry them, which leaves
        // every button visible.
        int flag = getIntent().getIntExtra("flag", 0);
        int result = getIntent().getIntExtra("result", 0);

        Button btn = (Button) findViewById(R.id.MagicCloseButton);
        btn.setOnClickListener(this);

        Button MagicResultViewCompleteButton = (Button) findViewById(R.id.MagicResultViewCompleteButton);
        MagicResultViewCompleteButton.setOnClickListener(this);

        Button MagicResultViewGoFirstButton = (Button) findViewById(R.id.MagicResultViewGoFirstButton);
        MagicResultViewGoFirstButton.setOnClickListener(this);

        // GONE removes the go-first button from the layout, so its space collapses.
        if (flag == 1) {
            TextView tv = (TextView) findViewById(R.id.textView00);
            tv.setVisibility(View.VISIBLE);

            MagicResultViewGoFirstButton.setVisibility(View.GONE);
        }

        // INVISIBLE hides both buttons but keeps their space. This check runs after the flag
        // check, so when flag and result are both 1, go-first ends up INVISIBLE rather than GONE.
        if (result == 1) {
            MagicResultViewGoFirstButton.setVisibility(View.INVISIBLE);
            MagicResultViewCompleteButton.setVisibility(View.INVISIBLE);
        }

        // Must come before insertResult, which builds its row sizes from widthScale and
        // heightScale.
        initViewSize();

        insertResult();
    }

    public void initViewSize() {

        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        Display disp = wm.getDefaultDisplay();

        // Baseline the layout sizes were set for. For example, a 1080x1920 display gives
        // widthScale 1.5 and heightScale 1.5, so a 300px height becomes 450.
        float defaultWidth = 720f;
        float defaultHeight = 1280f;
        int currentWidth = disp.getWidth();
        int currentHeight = disp.getHeight();

        widthScale = (float) currentWidth / defaultWidth;
        heightScale = (float) currentHeight / defaultHeight;

        //size setting
        if (currentWidth != 720 || currentHeight != 1280) {

            LinearLayout ll = (LinearLayout) findViewById(R.id.MagicTopLinear);
            ll.getLayoutParams().height = (int) Math.ceil(heightScale *
                    ll.getLayoutParams().height);

            //top
            ll = (LinearLayout) findViewById(R.id.MagicTopBlank);
            ll.getLayoutParams().width = (int) Math.ceil(widthScale *
                    ll.getLayoutParams().width);

            TextView tv = (TextView) findViewById(R.id.MagicTitleTextView);
            // getTextSize returns pixels, so the new size is set back with COMPLEX_UNIT_PX.
            // Math.ceil rounds up: 24px at a scale of 1.1 is 26.4, which becomes 27.
            float size = (float) Math.ceil(widthScale *
                    tv.getTextSize());
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);

            //close
            Button btn = (Button) findViewById(R.id.MagicCloseButton);
            btn.getLayoutParams().width = (int) Math.ceil(widthScale *
                    btn.getLayoutParams().width);

            //text
            ll = (LinearLayout) findViewById(R.id.MagicResultViewTextLinear);
            ll.getLayoutParams().height = (int) Math.ceil(heightScale *
                    ll.getLayoutParams().height);
            // The left padding is scaled by width and applied to left and right. The top padding
            // is scaled by height and applied to top and bottom, whatever the variable names
            // suggest.
            int vPadding = (int) Math.ceil(widthScale *
                    ll.getPaddingLeft());
            int hPadding = (int) Math.ceil(heightScale *
                    ll.getPaddingTop());
            ll.setPadding(vPadding, hPadding, vPadding, hPadding);

            tv = (TextView) findViewById(R.id.MagicResultViewTextView);
            size = (float) Math.ceil(widthScale *
                    tv.getTextSize());
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);

            // result
            tv = (TextView) findViewById(R.id.MagicResultTitleTextView);
            size = (float) Math.ceil(widthScale *
                    tv.getTextSize());
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);

            ll = (LinearLayout) findViewById(R.id.MagicResultTextLinear);
            vPadding = (int) Math.ceil(widthScale *
                    ll.getPaddingLeft());
            ll.setPadding(vPadding, 0, vPadding, 0);

            ll = (LinearLayout) findViewById(R.id.MagicResultContentLinear);
            vPadding = (int) Math.ceil(widthScale *
                    ll.getPaddingLeft());
            ll.setPadding(vPadding, 0, vPadding, 0);

            tv = (TextView) findViewById(R.id.MagicResultContentTextView);
            size = (float) Math.ceil(widthScale *
                    tv.getTextSize());
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);

            //button
            ll = (LinearLayout) findViewById(R.id.MagicResultViewButtonLinear);
            ll.getLayoutParams().height = (int) Math.ceil(heightScale *
                    ll.getLayoutParams().height);
            vPadding = (int) Math.ceil(widthScale *
                    ll.getPaddingLeft());
            hPadding = (int) Math.ceil(heightScale *
                    ll.getPaddingBottom());
            // Only the side and bottom paddings are kept; the top padding is set to 0.
            ll.setPadding(vPadding, 0, vPadding, hPadding);

            btn = (Button) findViewById(R.id.MagicResultViewCompleteButton);
            btn.getLayoutParams().width = (int) Math.ceil(widthScale *
                    btn.getLayoutParams().width);

            btn = (Button) findViewById(R.id.MagicResultViewGoFirstButton);
            btn.getLayoutParams().width = (int) Math.ceil(widthScale *
                    btn.getLayoutParams().width);

        }
    }

    public void insertResult() {
        // Assumes the list holds at least one entry; only the first one is shown.
        MagicProcessData data = appData.mMagicProcess.get(0);

        TextView tv = (TextView) findViewById(R.id.MagicResultContentTextView);
        tv.setText(data.result.getResultContent());

        LinearLayout llStepInfo;
        LinearLayout llStepString;
        TextView tvStep;
        TextView tvStepString;
        TextView tvSelectString;

        // Row spacing and label column width are baseline pixel values scaled like the XML views.
        // For example, 185 at widthScale 1.5 is 277.5, which rounds up to 278.
        int hPadding_15 = (int) Math.ceil(heightScale * 15);
        int width_185 = (int) Math.ceil(widthScale * 185);

        int count = data.step.size();

        // Each step becomes a horizontal row: a fixed-width "STEP n" label beside a vertical stack
        // holding the step text above the selection text. The fixed width keeps the texts of all
        // rows aligned.
        for (int i = 0; i < count; i++) {
            llStepInfo = new LinearLayout(this);
            LinearLayout.LayoutParams params_info =
                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            llStepInfo.setLayoutParams(params_info);
            llStepInfo.setOrientation(LinearLayout.HORIZONTAL);
            llStepInfo.setPadding(0, hPadding_15, 0, hPadding_15);

            tvStep = new TextView(this);
            LinearLayout.LayoutParams params_tv_step =
                    new LinearLayout.LayoutParams(width_185, ViewGroup.LayoutParams.WRAP_CONTENT);
            tvStep.setLayoutParams(params_tv_step);
            tvStep.setText("STEP " + data.step.get(i).getStep());
            float size = (float) Math.ceil(widthScale * 30f);
            tvStep.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
            tvStep.setTextColor(Color.parseColor("#C51033"));
            // The font is loaded from the assets again for each of the three text views in every
            // row.
            tvStep.setTypeface(Typeface.createFromAsset(getAssets(),
                    "DroidSans.ttf"), Typeface.BOLD);

            llStepString = new LinearLayout(this);
            LinearLayout.LayoutParams params_ll_string =
                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            llStepString.setLayoutParams(params_ll_string);
            llStepString.setOrientation(LinearLayout.VERTICAL);

            tvStepString = new TextView(this);
            LinearLayout.LayoutParams params_tv_step_string =
                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            tvStepString.setLayoutParams(params_tv_step_string);
            tvStepString.setText(data.step.get(i).getStepString());
            size = (float) Math.ceil(widthScale * 30f);
            tvStepString.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
            // Lets long step text wrap onto several lines instead of being cut to one line.
            tvStepString.setSingleLine(false);
            tvStepString.setTypeface(Typeface.createFromAsset(getAssets(),
                    "DroidSans.ttf"), Typeface.NORMAL);

            tvSelectString = new TextView(this);
            LinearLayout.LayoutParams params_tv_select_string =
                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            tvSelectString.setLayoutParams(params_tv_select_string);
            tvSelectString.setText(data.step.get(i).getSelect());
            size = (float) Math.ceil(widthScale * 30f);
            tvSelectString.setTextColor(Color.parseColor("#0066A0"));
            tvSelectString.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
            tvSelectString.setSingleLine(false);
            tvSelectString.setTypeface(Typeface.createFromAsset(getAssets(),
                    "DroidSans.ttf"), Typeface.NORMAL);

            llStepString.addView(tvStepString);
            llStepString.addView(tvSelectString);

            llStepInfo.addView(tvStep);
            llStepInfo.addView(llStepString);

            llStep.addView(llStepInfo);
        }
    }

    /**
     * Result code 4 with an empty extras bundle. Close, back, and any finish() not triggered by
     * the two action buttons report this code.
     */
    public void setResult() {
        Bundle extra = new Bundle();

        Intent intent = new Intent();
        intent.putExtras(extra);

        setResult(4, intent);
    }

    @Override
    public void onClick(View v) {
        switch( v.getId() ){

            case R.id.MagicCloseButton:
                // finish() calls setResult() again because endFlag is still false; the code stays
                // 4 either way.
                setResult();
                finish();
                break;

            case R.id.MagicResultViewCompleteButton: {
                Bundle extra = new Bundle();

                Intent intent = new Intent();
                intent.putExtras(extra);

                // Code 1 for completion. endFlag is set before finish() so the override does not
                // replace it with 4.
                setResult(1, intent);

                endFlag = true;
                finish();
                break;
            }

            case R.id.MagicResultViewGoFirstButton: {
                Bundle extra = new Bundle();

                Intent intent = new Intent();
                intent.putExtras(extra);

                // Code 2 for going back to the start, kept through finish() by the same endFlag
                // guard.
                setResult(2, intent);

                endFlag = true;
                finish();
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The default back handling finishes the activity, which reaches the finish() override and
        // sets code 4 again.
        setResult();
        super.onBackPressed();
    }

    @Override
    public void finish() {
        // Only the two action buttons set endFlag, so every other path reports code 4.
        if( !endFlag ){
            setResult();
        }

        super.finish();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Empties the bundle before the framework adds its own view state. None of this activity's
        // fields, including endFlag, are saved across recreation.
        outState.clear();
        super.onSaveInstanceState(outState);
    }
}
