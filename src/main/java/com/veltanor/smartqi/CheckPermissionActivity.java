/*
 * Lets a user check whether they are registered to use the program: they pick a hospital from a
 * spinner filled from the application's hospital list, type a name and e-mail, and press OK.
 * onClick validates the two fields, shows a blocking progress dialog and starts a background
 * thread that posts the form to the server. The thread leaves the raw reply in strRes, or an error
 * text in strErrorMsg, and signals the main-thread Handler. The Handler parses the tagged reply
 * with checkPermission and draws it with viewResult, which swaps the input panel for the result
 * panel and sets endFlag so that OK then closes the screen. initViewSize rescales the layout once,
 * at creation, from a 720x1280 design to the real display.
 */
package com.veltanor.smartqi;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.veltanor.smartqi.data.HospitalData;

import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class CheckPermissionActivity extends Activity implements View.OnClickListener, AdapterView.OnItemSelectedListener {

	/**
	 * Application object that holds the shared hospital list (mHospital) used to fill the spinner.
	 */
	private ApplicationData		appData;

	private InputMethodManager	imm;

	private Spinner				spHos;

	private LinearLayout		llResult;
	private LinearLayout		llInput;
	private TextView			tvResult;
	private TextView			tvName;
	private TextView			tvCheck;
	private TextView			tvContent;

	private EditText			etID;
	private EditText			etName;

	private ArrayAdapter<String>	adSpinHos;

	/**
	 * Copy of the hospital entries kept in the same order as the spinner's name list, so a spinner
	 * position indexes straight into it for the hospital code.
	 */
	private ArrayList<HospitalData>	hosData;

	private ProgressDialog			dialog;

	/**
	 * Set from the reg_check tag of the last parsed reply; viewResult reads it to pick the green
	 * or red result style and the phrase that splits the message.
	 */
	private boolean					registered = false;
	/**
	 * Becomes true once a result is shown; after that the OK button closes the activity instead of
	 * sending another request.
	 */
	private boolean					endFlag = false;

	/**
	 * name and message are filled by checkPermission and read by viewResult, so the two must run
	 * in that order on the same reply.
	 */
	private String					name;
	private String					message;

	/**
	 * Code of the hospital currently selected in the spinner, sent as the org form field.
	 */
	private int						hosCode;

	/**
	 * Raw response body written by the worker thread and parsed on the main thread after message 0
	 * arrives.
	 */
	private String					strRes;

	/**
	 * Error text set by the worker thread just before it sends message 1.
	 */
	private String					strErrorMsg;

	/**
	 * Created as a field, so it is bound to the main thread's looper and handleMessage can touch
	 * views; what 0 means a response arrived and what 1 means the request threw.
	 */
	final Handler handle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// A reply without an id_check block counts as a communication failure and only
				// shows a toast, leaving the input form in place.
				if (checkPermission() == true) {
					viewResult();
				}
				else {
					Toast.makeText(CheckPermissionActivity.this, "서버와의 통신이 원활하지 않습니다. 잠시 후 다시 시도해주세요.", Toast.LENGTH_SHORT).show();
				}
				// Both branches dismiss the non-cancelable dialog opened in onClick; without this
				// the screen would stay blocked.
				dialog.dismiss();
				break;
			case 1:	// 예외발생
				Toast.makeText(CheckPermissionActivity.this, strErrorMsg, Toast.LENGTH_SHORT).show();
				dialog.dismiss();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_check_permission);
		
		// ApplicationData 객체 참조
		appData = (ApplicationData) getApplicationContext();
				
		Button btn = (Button) findViewById(R.id.PermissionCloseButton);
		btn.setOnClickListener(this);
		
		btn = (Button) findViewById(R.id.PermissionOKButton);
		btn.setOnClickListener(this);
		
		hosData = new ArrayList<HospitalData>();
		
		ArrayList<String> strHos = new ArrayList<String>();
		
		// Fills hosData and the name list in one loop so that list index and spinner position
		// always match.
		for (int i = 0; i < appData.mHospital.size(); i++) {
			hosData.add(appData.mHospital.get(i));
			strHos.add(appData.mHospital.get(i).getHospitalName());
		}
		
		spHos = (Spinner) findViewById(R.id.PermissionHospitalSpinner);
		spHos.setPrompt("병원 목록");
		adSpinHos = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, strHos);
		adSpinHos.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spHos.setAdapter(adSpinHos);
		spHos.setOnItemSelectedListener(this);
		
		// Preselects the first hospital's code to match the spinner's initial selection; the
		// hospital list must hold at least one entry or get(0) throws.
		hosCode = hosData.get(0).getHospitalCode();
		
		llResult = (LinearLayout) findViewById(R.id.PermissionResultLinear);
		llInput = (LinearLayout) findViewById(R.id.PermissionInputLinear);
		
		etID = (EditText) findViewById(R.id.PermissionEmailDditText);
		etName = (EditText) findViewById(R.id.PermissionNameEditText);
		
		tvResult = (TextView) findViewById(R.id.PermissionResultTextView);
		tvName = (TextView) findViewById(R.id.PermissionResulNameTextView);
		tvCheck = (TextView) findViewById(R.id.PermissionResulCheckTextView);
		tvContent = (TextView) findViewById(R.id.PermissionResulContentTextView);
		
		imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		
		// Runs after every view lookup because it reads tvResult, tvName, tvCheck and tvContent
		// directly.
		initViewSize();
	}
	
	/**
	 * Scales heights and vertical padding by height/720x1280 ratios and widths, horizontal padding
	 * and text sizes by the width ratio. For a 1080x1920 display both ratios are 1.5, so a
	 * 100-pixel bar becomes 150 and a 30-pixel text becomes 45; Math.ceil rounds any fraction up.
	 */
	public void initViewSize() {
		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		int width = display.getWidth();
		int height = display.getHeight();
		
		float multiW = (float) width / 720.0F;
		float multiH = (float) height / 1280.0F;
		
		// 기본 해상도와 디바이스의 해상도가 다르다면 디바이스의 비율에 맞게 변경
		if (width != 720 || height != 1280) {
			LinearLayout linTopBack = (LinearLayout) findViewById(R.id.PermissionTopLinear);
			linTopBack.getLayoutParams().height = (int) Math.ceil(linTopBack.getLayoutParams().height * multiH);

			LinearLayout linTopTitle = (LinearLayout) findViewById(R.id.PermissionTitleLinear);
			linTopTitle.getLayoutParams().height = (int) Math.ceil(linTopTitle.getLayoutParams().height * multiH);
			
			int marginW = (int) Math.ceil(linTopTitle.getPaddingLeft() * multiW);
			int marginH = (int) Math.ceil(linTopTitle.getPaddingTop() * multiH);
			linTopTitle.setPadding(marginW, marginH, marginW, marginH);
			
			LinearLayout linTitleBlank = (LinearLayout) findViewById(R.id.PermissionBlankLinear);
			linTitleBlank.getLayoutParams().width = (int) Math.ceil(linTitleBlank.getLayoutParams().width * multiW);
			
			TextView tvTitle = (TextView) findViewById(R.id.PermissionTitleTextView);
			float textSize = (float) Math.ceil(tvTitle.getTextSize() * multiW);
			// getTextSize returns pixels, so the scaled size is set back in pixel units to avoid a
			// second density conversion.
			tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
						
			Button btnClose = (Button) findViewById(R.id.PermissionCloseButton);
			btnClose.getLayoutParams().width = (int) Math.ceil(btnClose.getLayoutParams().width * multiW);
			
			LinearLayout linMain = (LinearLayout) findViewById(R.id.PermissionInputMainLinear);
			
			marginW = (int) Math.ceil(linMain.getPaddingLeft() * multiW);
			marginH = (int) Math.ceil(linMain.getPaddingTop() * multiH);
			linMain.setPadding(marginW, marginH, marginW, marginH); 
			
			LinearLayout linHos = (LinearLayout) findViewById(R.id.PermissionHospitalLinear);
			linHos.getLayoutParams().height = (int) Math.ceil(linHos.getLayoutParams().height * multiH);
			
			marginW = (int) Math.ceil(linHos.getPaddingLeft() * multiW);
			marginH = (int) Math.ceil(linHos.getPaddingTop() * multiH);
			linHos.setPadding(marginW, marginH, marginW, marginH);
			
			TextView tvHos = (TextView) findViewById(R.id.PermissionHospitalTextView);
			tvHos.getLayoutParams().width = (int) Math.ceil(tvHos.getLayoutParams().width * multiW);
			textSize = (float) Math.ceil(tvHos.getTextSize() * multiW);
			tvHos.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			
			LinearLayout linName = (LinearLayout) findViewById(R.id.PermissionNameLinear);
			linName.getLayoutParams().height = (int) Math.ceil(linName.getLayoutParams().height * multiH);
			
			marginW = (int) Math.ceil(linName.getPaddingLeft() * multiW);
			marginH = (int) Math.ceil(linName.getPaddingTop() * multiH);
			linName.setPadding(marginW, marginH, marginW, marginH);
			
			TextView tvNameLabel = (TextView) findViewById(R.id.PermissionNameTextView);
			tvNameLabel.getLayoutParams().width = (int) Math.ceil(tvNameLabel.getLayoutParams().width * multiW);
			textSize = (float) Math.ceil(tvNameLabel.getTextSize() * multiW);
			tvNameLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			
			EditText etName = (EditText) findViewById(R.id.PermissionNameEditText);
			// The input field reuses the label's scaled size so the label and the typed text
			// match.
			etName.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			
			LinearLayout linEmail = (LinearLayout) findViewById(R.id.PermissionEmailLinear);
			linEmail.getLayoutParams().height = (int) Math.ceil(linEmail.getLayoutParams().height * multiH);
			
			marginW = (int) Math.ceil(linEmail.getPaddingLeft() * multiW);
			marginH = (int) Math.ceil(linEmail.getPaddingTop() * multiH);
			linEmail.setPadding(marginW, marginH, marginW, marginH);
			
			TextView tvEmail = (TextView) findViewById(R.id.PermissionEmailTextView);
			tvEmail.getLayoutParams().width = (int) Math.ceil(tvEmail.getLayoutParams().width * multiW);
			textSize = (float) Math.ceil(tvEmail.getTextSize() * multiW);
			tvEmail.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			
			EditText etEmail = (EditText) findViewById(R.id.PermissionEmailDditText);
			etEmail.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			
			LinearLayout linOK = (LinearLayout) findViewById(R.id.PermissionOKButtonLinear);
			linOK.getLayoutParams().height = (int) Math.ceil(linOK.getLayoutParams().height * multiH);
			
			tvResult.getLayoutParams().height = (int) Math.ceil(tvResult.getLayoutParams().height * multiH);
			textSize = (float) Math.ceil(tvResult.getTextSize() * multiW);
			tvResult.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			
			textSize = (float) Math.ceil(tvName.getTextSize() * multiW);
			tvName.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			
			textSize = (float) Math.ceil(tvCheck.getTextSize() * multiW);
			tvCheck.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			
			textSize = (float) Math.ceil(tvContent.getTextSize() * multiW);
			tvContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.PermissionCloseButton:
			finish();
			break;
		case R.id.PermissionOKButton:
			// Hides the soft keyboard first so the toast or result panel is not covered.
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			
			if (endFlag == true) {
				finish();
				break;
			}
			
			if (etID.getText().length() == 0) {
				Toast.makeText(this, "E-Mail 주소를 입력해주세요..", Toast.LENGTH_SHORT).show();
				break;
			}
			if (etName.getText().length() == 0) {
				Toast.makeText(this, "이름을 입력해주세요..", Toast.LENGTH_SHORT).show();
				break;
			}
			
			// The dialog is not cancelable, so the user cannot start a second request until the
			// Handler dismisses it.
			dialog = new ProgressDialog(this);
			dialog.setMessage("Check...");
			dialog.setCancelable(false);
			dialog.show();

			// The request runs off the main thread; its outcome only comes back through handle.
			Thread th = new Thread(new CheckPermissionThread());
			th.start();
			
			break;
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// Keeps hosCode in step with the spinner, using the shared index order of hosData.
		hosCode = hosData.get(position).getHospitalCode();
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
	
	/**
	 * Finds the id_check block in strRes and pulls name_kr, mess and reg_check from inside it by
	 * plain string search. Returns true only when the block exists; a reg_check of exactly Y sets
	 * registered, anything else clears it.
	 */
	public boolean checkPermission() {
		boolean bFlag = false;
		
		String strXML = strRes;
		
		int start = 0, end = 0;
		
		start = strXML.indexOf("<id_check>");
		if (start >= 0) {
			end = strXML.indexOf("</id_check>") + 8;
			// Later tag searches run on this slice only, so tags with the same names elsewhere in
			// the reply are ignored.
			String strID = strXML.substring(start, end);

			start = strID.indexOf("<name_kr>") + "<name_kr>".length();
			end = strID.indexOf("</name_kr>");
			name = strID.substring(start, end);

			start = strID.indexOf("<mess>") + "<mess>".length();
			end = strID.indexOf("</mess>");
			message = strID.substring(start, end);

			start = strID.indexOf("<reg_check>") + "<reg_check>".length();
			end = strID.indexOf("</reg_check>");
			if (strID.substring(start, end).compareTo("Y") == 0) {
				registered = true;
			}
			else {
				registered = false;
			}
			bFlag = true;
		}
		
		return bFlag;
	}
	
	/**
	 * Splits the server message into three display lines. With message "ab-X 되어 있습니다. Y", the name
	 * line is name+"ab", the check line runs through the marker phrase, and the content line is "
	 * Y" minus its first character.
	 */
	public void viewResult() {
		
		int start, end;
		
		String resultString = "";
		String resultName = "";
		String resultCheck = "";
		String resultContent = "";
		
		// The first two characters of the message are appended to the name and the third is
		// skipped; the rest is then searched for the marker phrase.
		resultName = name + message.substring(0, 2);
		message = message.substring(3);
		
		if (registered == true) {
			resultString = "프로그램 사용등록이\n되어 있습니다.";
			start = message.indexOf("되어 있습니다.");
			end = start + "되어 있습니다.".length();
			resultCheck = message.substring(0, end);
			
			// end + 1 skips the one character that follows the marker phrase before the content
			// text.
			resultContent = message.substring(end + 1);
			
			tvResult.setBackgroundResource(R.drawable.user_power_green_box);
			tvResult.setTextColor(Color.parseColor("#0E9A78"));
		}
		else {
			resultString = "프로그램 사용등록이\n되어 있지 않습니다.";
			start = message.indexOf("있지 않습니다.");
			end = start + "있지 않습니다.".length();
			resultCheck = message.substring(0, end);
			resultContent = message.substring(end + 1);
			
			tvResult.setBackgroundResource(R.drawable.user_power_red_box);
			tvResult.setTextColor(Color.parseColor("#C60001"));
		}
		
		tvResult.setText(resultString);
		tvName.setText(resultName);
		tvCheck.setText(resultCheck);
		tvContent.setText(resultContent);
		
		// Swaps the input panel for the result panel; together with endFlag this makes the screen
		// single-use.
		llInput.setVisibility(View.GONE);
		llResult.setVisibility(View.VISIBLE);
		
		endFlag = true;
	}
	
	class CheckPermissionThread extends Thread {

		@Override
		public void run() {
			try {
				// Posts to a fixed server address; the reply is expected to be the tagged text
				// checkPermission parses.
				String url = "https://qi-server.example/smartQI/id_check.asp";

				HttpClient http = new DefaultHttpClient();

				// 서버와 통신할 데이터를 입력하는 공간

				ArrayList<NameValuePair> nameValuePairs;
				nameValuePairs = new ArrayList<NameValuePair>();

				nameValuePairs.add(new BasicNameValuePair("name", etName.getText().toString()));
				nameValuePairs.add(new BasicNameValuePair("email", etID.getText().toString()));
				// The three form fields are the typed name, the typed e-mail and the selected
				// hospital code as a decimal string.
				nameValuePairs.add(new BasicNameValuePair("org", Integer.toString(hosCode)));
				
				// 연결 및 응답 타임아웃 설정

				HttpParams params = http.getParams();
				// Connection and read both time out after 2000 ms, and either timeout ends in the
				// catch block and message 1.
				HttpConnectionParams.setConnectionTimeout(params, 2000);
				HttpConnectionParams.setSoTimeout(params, 2000);

				// 통신에 사용할 post 객체

				HttpPost httpPost = new HttpPost(url);

				UrlEncodedFormEntity entityRequest;
				// Encodes the form as UTF-8 so non-ASCII names reach the server intact.
				entityRequest = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");

				//request데이터를 설정합니다.

				httpPost.setEntity(entityRequest);

				HttpResponse responsePost = http.execute(httpPost);
				HttpEntity resEntity = responsePost.getEntity();

				if (resEntity != null) {
					// The body is decoded as UTF-8; if the entity is null, strRes keeps whatever
					// value it already had.
					strRes = new String(EntityUtils.toByteArray(resEntity), "UTF-8");
				}

				// Signals success only after strRes is written, so the Handler always parses this
				// request's reply.
				handle.sendEmptyMessage(0);

			} catch (Exception e) {
				// Any failure (network, timeout, encoding) gets the same user message; the stack
				// trace goes only to the log.
				strErrorMsg = "서버와 통신이 원활하지 않습니다.\n잠시 후 다시 시도해 주세요.";
				handle.sendEmptyMessage(1);

				e.printStackTrace();
			}
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Clears the bundle before the framework adds its own state; this class saves none of its
		// fields, so a recreated activity starts again at the input form.
		outState.clear();

		super.onSaveInstanceState(outState);
	}
}
