/*
 * Lets the user pick a time of day from a dimmed, title-less window and returns the hour and
 * minute under result code 4. The starting time comes from the "millis" extra, parsed as epoch
 * milliseconds into cal, which also serves as the fallback result. OK returns the picker's values,
 * while cancel, back and any other finish return cal's hour and minute through onCancel.
 * setDataFlag ties these paths together, so finish writes the fallback only when no result was set
 * yet.
 */
package com.veltanor.smartqi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.Calendar;

public class TimeSetActivity extends Activity implements View.OnClickListener, TimePicker.OnTimeChangedListener {

    private Button btnSet;
    private Button btnCancel;
    private TextView tvTime;
    private TimePicker picker;
    /**
     * Must be a decimal string: Long.parseLong in onCreate throws for a missing or non-numeric
     * extra.
     */
    private String millis = null;
    private String mHour;
    private String mMin;
    /**
     * Holds the starting time for the whole activity; onCancel reads it to return the unchanged
     * hour and minute.
     */
    private Calendar cal;
    /**
     * Becomes true once a result has been set, so the finish override does not replace the OK
     * result with the starting time.
     */
    private boolean setDataFlag = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lp.dimAmount=0.7f;
        getWindow().setAttributes(lp);

        setContentView(R.layout.activity_time_set);

        btnSet = (Button) findViewById(R.id.TimeSetOKButton);
        btnSet.setOnClickListener(this);

        btnCancel = (Button) findViewById(R.id.TimeSetCancelButton);
        btnCancel.setOnClickListener(this);

        millis = getIntent().getStringExtra("millis");

        cal = Calendar.getInstance();
        cal.setTimeInMillis(Long.parseLong(millis));

        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int min = cal.get(Calendar.MINUTE);

        mHour = Integer.toString(hour);
        mMin = Integer.toString(min);

        picker = (TimePicker) findViewById(R.id.timePicker1);
        // Keeps the picker out of the state its parent saves and restores, so after re-creation it
        // shows the time set here from millis.
        picker.setSaveFromParentEnabled(false);
        picker.setSaveEnabled(true);
        picker.setIs24HourView(true);
        picker.setCurrentHour(hour);
        picker.setCurrentMinute(min);
        picker.setOnTimeChangedListener(this);

        tvTime = (TextView) findViewById(R.id.TimeSetSelectedTimetextView);
        // The label has no zero padding, so 9:05 reads as 9시 5분, the same format onTimeChanged
        // uses.
        tvTime.setText(mHour + "시 " + mMin + "분");

        initViewSize();
    }

    // Scales the layout from the 720x1280 design size to the actual screen
    public void initViewSize() {

        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        Display disp = wm.getDefaultDisplay();
        int screenWidth = disp.getWidth();
        int screenHeight = disp.getHeight();

        float standardWidth = 720;
        float standardHeight = 1280;
        // Example: on a 1080x1920 screen both scales are 1.5, so a 400px-high layout becomes 600px
        // and a 20px top padding becomes 30px. Math.ceil rounds fractional results up.
        float widthScale = screenWidth/standardWidth;
        float heightScale = screenHeight/standardHeight;

        // On an exact 720x1280 screen both scales are 1 and nothing is touched.
        if(screenWidth != standardWidth || screenHeight != standardHeight)
        {
            LinearLayout ll1 = (LinearLayout) findViewById(R.id.TimeSetMainLinear);
            ll1.getLayoutParams().height = (int) Math.ceil(ll1.getLayoutParams().height * heightScale);
            ll1.getLayoutParams().width = (int) Math.ceil(ll1.getLayoutParams().width * widthScale);
            int padding = ll1.getPaddingTop();
            padding = (int) Math.ceil(padding * heightScale);
            ll1.setPadding(0, padding, 0, 0);

            float size = (float) Math.ceil(tvTime.getTextSize() * widthScale);
            tvTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);


            ll1 = (LinearLayout) findViewById(R.id.TimeSetButtonLinear);
            ll1.getLayoutParams().height = (int) Math.ceil(ll1.getLayoutParams().height * heightScale);

            int paddingLeft= ll1.getPaddingLeft();
            int paddingTop = ll1.getPaddingTop();
            paddingLeft= (int) Math.ceil(paddingLeft* widthScale);
            paddingTop = (int) Math.ceil(paddingTop * heightScale);
            ll1.setPadding(paddingLeft, paddingTop, paddingLeft, paddingTop);

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.TimeSetOKButton:
                // Clearing focus commits a value still being typed into the picker before it is
                // read.
                picker.clearFocus();
                Bundle extra = new Bundle();
                Intent intent = new Intent();
                extra.putInt("hour", picker.getCurrentHour());
                extra.putInt("min", picker.getCurrentMinute());
                intent.putExtras(extra);
                this.setResult(4, intent);
                setDataFlag = true;
                finish();
                break;
            case R.id.TimeSetCancelButton:
                onCancel();
                finish();
                break;
        }
    }

    public void onCancel(){
        Bundle extra = new Bundle();
        Intent intent = new Intent();
        // Returns the time the activity was opened with, ignoring any picker changes.
        extra.putInt("hour", cal.get(Calendar.HOUR_OF_DAY));
        extra.putInt("min", cal.get(Calendar.MINUTE));
        intent.putExtras(extra);
        this.setResult(4, intent);
        setDataFlag = true;
    }

    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {

        mHour = Integer.toString(hourOfDay);
        mMin = Integer.toString(minute);
        tvTime.setText(mHour + "시 " + mMin + "분");
    }

    @Override
    public void onBackPressed() {
        // onCancel sets the flag first, so the finish that super.onBackPressed triggers keeps this
        // result.
        onCancel();
        super.onBackPressed();
    }

    @Override
    public void finish(){
        // Covers finishes from paths other than the two buttons and back, which would otherwise
        // end with no result set.
        if(setDataFlag == false){
            onCancel();
        }
        super.finish();
    }
}
