/*
 * Intro screen for the Magic flow. It scales its fixed-pixel layout to the device and offers three
 * buttons: close, start MagicActivity, and open magic.pdf from external storage. Results go back
 * to the caller as a result_id extra: result code 4 with -1 for close, back or a cancel from the
 * child, and result code 1 with the child's result_id when MagicActivity returns code 1.
 * initViewSize must run after setContentView because it looks up every view by id.
 */
package com.veltanor.smartqi;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;

public class MagicIntroActivity extends Activity implements View.OnClickListener
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_magic_intro);

        Button btn = (Button) findViewById(R.id.MagicCloseButton);
        btn.setOnClickListener(this);

        btn = (Button) findViewById(R.id.MagicStartButton);
        btn.setOnClickListener(this);

        btn = (Button) findViewById(R.id.MagicViewAlgorithmButton);
        btn.setOnClickListener(this);

        initViewSize();
    }

    /**
     * Treats 720x1280 as the design size and multiplies fixed sizes, paddings and pixel text sizes
     * by width/720 or height/1280, rounding up. On a 540x960 display both factors are 0.75, so a
     * 25 px text becomes ceil(18.75) = 19 px. Nothing changes only when both dimensions match
     * exactly; if just one differs, the other axis scales by 1.0. This only makes sense for views
     * whose layout size is a fixed pixel value.
     */
    public void initViewSize()
    {
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        // Size in the current orientation, so in landscape the width factor comes from the longer
        // side.
        int width = display.getWidth();
        int height = display.getHeight();

        float widthScale = (float) (width / 720.0f);
        float heightScale = (float) (height / 1280.0f);

        if((width != 720) || (height != 1280))
        {
            LinearLayout ll1 = (LinearLayout) findViewById(R.id.MagicTopLinear);
            // Sizes are read back from the layout and overwritten in place, so calling this method
            // a second time would scale them again.
            ll1.getLayoutParams().height = (int) Math.ceil(ll1.getLayoutParams().height * heightScale);

            LinearLayout ll2 = (LinearLayout) findViewById(R.id.MagicTopBlank);
            ll2.getLayoutParams().width = (int) Math.ceil(ll2.getLayoutParams().width * widthScale);

            TextView tv = (TextView) findViewById(R.id.MagicTitleTextView);
            // getTextSize returns pixels, so the scaled value is set back with COMPLEX_UNIT_PX to
            // avoid a second density conversion.
            int curSize = (int) Math.ceil(tv.getTextSize() * widthScale);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) curSize);

            Button btn = (Button) findViewById(R.id.MagicCloseButton);
            btn.getLayoutParams().width = (int) Math.ceil(btn.getLayoutParams().width * widthScale);

            ll1 = (LinearLayout) findViewById(R.id.MagicStartLinear);
            ll1.getLayoutParams().height = (int) Math.ceil(ll1.getLayoutParams().height * heightScale);

            int leftPadding = (int) Math.ceil(ll1.getPaddingLeft() * widthScale);
            int topPadding = (int) Math.ceil(ll1.getPaddingTop() * heightScale);
            // Right and bottom paddings copy the scaled left and top values, so any different
            // original right or bottom padding is replaced.
            int rightPadding = leftPadding;
            int bottomPadding = topPadding;

            ll1.setPadding(leftPadding, topPadding, rightPadding, bottomPadding);

            btn = (Button) findViewById(R.id.MagicStartButton);
            curSize = (int) Math.ceil(btn.getTextSize() * widthScale);
            btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) curSize);

            ll1 = (LinearLayout) findViewById(R.id.MagicBodyTitleLinear);
            ll1.getLayoutParams().height = (int) Math.ceil(ll1.getLayoutParams().height * heightScale);
            int topPadding2 = (int) Math.ceil(ll1.getPaddingTop() * heightScale);
            // Only the scaled top padding is kept; left, right and bottom are set to 0.
            ll1.setPadding(0, topPadding2, 0, 0);

            tv = (TextView) findViewById(R.id.MagicBodyTitleTextView);
            curSize = (int) Math.ceil(tv.getTextSize() * widthScale);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) curSize);

            ll1 = (LinearLayout) findViewById(R.id.MagicBodyStepLinear);
            ll1.getLayoutParams().height = (int) Math.ceil(ll1.getLayoutParams().height * heightScale);

            int leftPadding2 = (int) Math.ceil(ll1.getPaddingLeft() * widthScale);
            // Keeps only the scaled left padding and zeroes the other three.
            ll1.setPadding(leftPadding2, 0, 0, 0);

            tv = (TextView) findViewById(R.id.MagicBodyStep1TextView);
            curSize = (int) Math.ceil(tv.getTextSize() * widthScale);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) curSize);

            tv = (TextView) findViewById(R.id.MagicBodyStep1ContentTextView);
            curSize = (int) Math.ceil(tv.getTextSize() * widthScale);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) curSize);

            tv = (TextView) findViewById(R.id.MagicBodyStep2TextView);
            curSize = (int) Math.ceil(tv.getTextSize() * widthScale);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) curSize);

            tv = (TextView) findViewById(R.id.MagicBodyStep2ContentTextView);
            curSize = (int) Math.ceil(tv.getTextSize() * widthScale);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) curSize);

            tv = (TextView) findViewById(R.id.MagicBodyStep3TextView);
            curSize = (int) Math.ceil(tv.getTextSize() * widthScale);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) curSize);

            tv = (TextView) findViewById(R.id.MagicBodyStep3ContentTextView);
            curSize = (int) Math.ceil(tv.getTextSize() * widthScale);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) curSize);

            btn = (Button) findViewById(R.id.MagicViewAlgorithmButton);
            btn.getLayoutParams().height = (int) Math.ceil(btn.getLayoutParams().height * heightScale);
            btn.getLayoutParams().width = (int) Math.ceil(btn.getLayoutParams().width * widthScale);

            curSize = (int) Math.ceil(btn.getTextSize() * widthScale);
            btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) curSize);
        }
    }

    @Override
    public void onClick(View view)
    {
        switch(view.getId())
        {
            case R.id.MagicCloseButton:
            {
                Bundle extra = new Bundle();
                Intent intent = new Intent();
                extra.putInt("result_id", -1);
                intent.putExtras(extra);
                // Result code 4 with result_id -1 marks a cancel; onBackPressed sends the same
                // pair.
                setResult(4, intent);
                finish();
            }
            break;

            case R.id.MagicStartButton:
            {
                Intent intent = new Intent(this, MagicActivity.class);

                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                // Request code 1 is what onActivityResult matches to forward MagicActivity's
                // outcome.
                startActivityForResult(intent, 1);
            }
            break;

            case R.id.MagicViewAlgorithmButton:
            {
                String str = Environment.getExternalStorageDirectory().getAbsolutePath();
                // Expects magic.pdf directly in the external storage root; the viewer gets a file
                // URI and reads the file itself.
                File file = new File(str + "/magic.pdf");

                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(file),"application/pdf");
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

                // The chooser lets the user pick a PDF viewer; when none exists, startActivity
                // throws ActivityNotFoundException, which is ignored and this screen stays open.
                Intent intent1 = Intent.createChooser(intent, "Open File");
                try
                {
                    startActivity(intent1);
                }
                catch(ActivityNotFoundException e)
                {
                    // no app available to open the PDF
                }
            }
            break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Result code 1 passes MagicActivity's result_id through, using 0 if the extra is absent,
        // though data itself must not be null; code 4 becomes a -1 cancel. Any other code leaves
        // this screen open.
        if(requestCode == 1)
        {
            if(resultCode == 1)
            {
                int res_id = data.getIntExtra("result_id", 0);

                Bundle extra = new Bundle();
                Intent intent = new Intent();
                extra.putInt("result_id", res_id);
                intent.putExtras(extra);
                setResult(resultCode, intent);
                finish();
            }
            else if(resultCode == 4)
            {
                Bundle extra = new Bundle();
                Intent intent = new Intent();
                extra.putInt("result_id", -1);
                intent.putExtras(extra);
                setResult(resultCode, intent);
                finish();
            }
        }
    }

    @Override
    public void onBackPressed()
    {
        Bundle extra = new Bundle();
        Intent intent = new Intent();
        extra.putInt("result_id", -1);
        intent.putExtras(extra);
        setResult(4, intent);
        finish();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        // Clearing runs before the superclass call, so only what the bundle held beforehand is
        // dropped; the state that super writes afterwards is still saved.
        outState.clear();
        super.onSaveInstanceState(outState);
    }
}
