/*
 * Collects five spinner answers into a stroke-risk score and returns it to the calling screen
 * under result code 4. Each spinner change goes through onItemSelected, which stores the chosen
 * position and recomputes the score, the risk band, the two risk percentages and a comma-separated
 * string of the item values. The complete button sends back the score, that string and the
 * incoming nihss_id, but only once the third and fourth spinners have a real choice. Close and
 * back send an empty score with an all-zero string instead.
 */
package com.veltanor.smartqi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

public class TIAListActivity extends Activity implements View.OnClickListener, AdapterView.OnItemSelectedListener  {

    private Spinner sp_1;
    private Spinner sp_2;
    private Spinner sp_3;
    private Spinner sp_4;
    private Spinner sp_5;
    private TextView tvScore;
    private Button NIHSSCompleteButton;
    /**
     * Raw spinner positions, updated by onItemSelected. They start at 0, which for the third and
     * fourth spinners means nothing is chosen yet.
     */
    private int int_sp_1;
    private int int_sp_2;
    private int int_sp_3;
    private int int_sp_4;
    private int int_sp_5;

    /**
     * The last computed total. It is refreshed only while both the third and fourth spinners are
     * past position 0, so otherwise it keeps its earlier value.
     */
    private int score = 0;
    private String strNihss_arr;
    private TextView tv_risk;
    private TextView tv_2day_risk;
    private TextView tv_7day_risk;
    private int sid;
    /**
     * Per-item values as "a,b,c,d,e", sent back in the result. It stays "0,0,0,0,0" until a full
     * score has been computed.
     */
    private String sp_total_string = "0,0,0,0,0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tia_list);

        // -1 when the caller passed no id; endActivity returns it unchanged.
        sid = getIntent().getIntExtra("nihss_id", -1);
        strNihss_arr = getIntent().getStringExtra("strNihss_arr");

        tvScore = (TextView) findViewById(R.id.NIHSSScoreTextView);

        sp_1 = (Spinner)findViewById(R.id.sp_1);
        sp_2 = (Spinner)findViewById(R.id.sp_2);
        sp_3 = (Spinner)findViewById(R.id.sp_3);
        sp_4 = (Spinner)findViewById(R.id.sp_4);
        sp_5 = (Spinner)findViewById(R.id.sp_5);

        sp_1.setOnItemSelectedListener(this);
        sp_2.setOnItemSelectedListener(this);
        sp_3.setOnItemSelectedListener(this);
        sp_4.setOnItemSelectedListener(this);
        sp_5.setOnItemSelectedListener(this);

        tv_risk = (TextView)findViewById(R.id.tv_risk);

        tv_2day_risk = (TextView)findViewById(R.id.tv_2day_risk);
        tv_7day_risk = (TextView)findViewById(R.id.tv_7day_risk);

        NIHSSCompleteButton = (Button)findViewById(R.id.NIHSSCompleteButton);
        NIHSSCompleteButton.setOnClickListener(this);

        Button btn = (Button) findViewById(R.id.NIHSSCloseButton);
        btn.setOnClickListener(this);


	}

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.NIHSSCloseButton: {
            if (strNihss_arr != null && strNihss_arr.equals("null") == false) {
                Bundle extra = new Bundle();
                Intent intent = new Intent();
                extra.putString("tia_score", "");
                extra.putString("sp_total_string", "0,0,0,0,0");
                intent.putExtras(extra);
                this.setResult(4, intent);
                this.finish();
            } else {
                Bundle extra = new Bundle();
                Intent intent = new Intent();
                extra.putString("tia_score", "");
                extra.putString("sp_total_string", "0,0,0,0,0");
                intent.putExtras(extra);
                this.setResult(4, intent);
                this.finish();
            }
        }
            break;
        case R.id.NIHSSCompleteButton: {
            // Position 0 of the third and fourth spinners is the unselected state, so completion
            // is blocked with a toast naming the first missing field. The other three spinners may
            // stay at 0.
            if (int_sp_3 == 0 || int_sp_4 == 0) {
                if (int_sp_3 == 0) {
                    Toast.makeText(this, "Clinical feature을 선택해주세요.", Toast.LENGTH_SHORT).show();
                } else if (int_sp_4 == 0) {
                    Toast.makeText(this, "Duration of symptom을 선택해주세요.", Toast.LENGTH_SHORT).show();
                }
            } else {
                endActivity();
            }
        }
            break;
        default:
            break;
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {

        if (parent.getId() == R.id.sp_1) {
            int_sp_1 = position;
        } else if (parent.getId() == R.id.sp_2) {
            int_sp_2 = position;
        } else if (parent.getId() == R.id.sp_3) {
            int_sp_3 = position;
        } else if (parent.getId() == R.id.sp_4) {
            int_sp_4 = position;
        } else if (parent.getId() == R.id.sp_5) {
            int_sp_5 = position;
        }

        // Until both required spinners are set, all result views are blanked rather than showing a
        // partial score.
        if (int_sp_3 == 0 || int_sp_4 == 0) {
            tv_risk.setText("");
            tv_2day_risk.setText("");
            tv_7day_risk.setText("");
            tvScore.setText("");
        } else {
            // The third and fourth spinners carry a leading unselected entry, so their score value
            // is position minus one; the other spinners count their position directly.
            int int_sp_3_two = int_sp_3 - 1;
            int int_sp_4_two = int_sp_4 - 1;
            score = int_sp_1 + int_sp_2 + int_sp_3_two + int_sp_4_two + int_sp_5;

            // Example: positions 1, 1, 3, 2, 0 give 1 + 1 + 2 + 1 + 0 = 5. That falls in 4 to 5,
            // so the band is moderate with 4.1% and 5.9%. A score of 0 to 3 is low and 6 or more
            // is high.
            if (score >= 0 && score <4) {
                tv_risk.setText("low");
                tv_2day_risk.setText("1.0%");
                tv_7day_risk.setText("1.2%");
            } else if (score > 3 && score <6) {
                tv_risk.setText("moderate");
                tv_2day_risk.setText("4.1%");
                tv_7day_risk.setText("5.9%");
            } else if (score > 5) {
                tv_risk.setText("high");
                tv_2day_risk.setText("8.1%");
                tv_7day_risk.setText("11.7%");
            }
            tvScore.setText(score + "");
            // Stores the adjusted values, so the example above becomes "1,1,2,1,0", which sums to
            // the shown score.
            sp_total_string = int_sp_1 + "," + int_sp_2 + "," + int_sp_3_two + "," + int_sp_4_two + "," + int_sp_5;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Reached only from the complete button after the required-spinner check, so score and
     * sp_total_string hold the latest full computation.
     */
    public void endActivity(){
        Bundle extra = new Bundle();
        Intent intent = new Intent();
        extra.putString("tia_score", Integer.toString(score));
        extra.putString("sp_total_string", sp_total_string);
        extra.putInt("nihss_id", sid);
        intent.putExtras(extra);
        this.setResult(4, intent);
        this.finish();
    }

    @Override
    public void onBackPressed() {

        // The result is set before super.onBackPressed finishes the activity, so the caller
        // receives it.
        if (strNihss_arr != null && strNihss_arr.equals("null") == false) {
            Bundle extra = new Bundle();
            Intent intent = new Intent();
            extra.putString("tia_score", "");
            extra.putString("sp_total_string", "0,0,0,0,0");
            intent.putExtras(extra);
            this.setResult(4, intent);
        } else {
            Bundle extra = new Bundle();
            Intent intent = new Intent();
            extra.putString("tia_score", "");
            extra.putString("sp_total_string", "0,0,0,0,0");
            intent.putExtras(extra);
            this.setResult(4, intent);
        }
        super.onBackPressed();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Emptying the bundle before super drops anything already placed in it; super then adds
        // the framework's own state.
        outState.clear();
        super.onSaveInstanceState(outState);
    }
}
