/*
 * Drives the NIHSS scoring form, the step-by-step NIHSS calculator and the MAGIC question walk
 * through Robolectric, using AdmissionTest's static helpers to click, type, select and follow
 * child screens. The form test opens from an admission report and checks the total, the returned
 * answer string and the stored table row. It then reopens the stored answers read-only. The
 * calculator tests step through the items, check the returned score and check how answer rows are
 * built. The MAGIC test walks two paths to the result screen, carries the result back to the
 * report and checks the step path the server received on save.
 */
package com.veltanor.smartqi;

import static com.veltanor.smartqi.AdmissionTest.back;
import static com.veltanor.smartqi.AdmissionTest.child;
import static com.veltanor.smartqi.AdmissionTest.click;
import static com.veltanor.smartqi.AdmissionTest.idle;
import static com.veltanor.smartqi.AdmissionTest.select;
import static com.veltanor.smartqi.AdmissionTest.shown;
import static com.veltanor.smartqi.AdmissionTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.veltanor.smartqi.data.MagicProcessData;
import com.veltanor.smartqi.data.NIHSSAnswerData;
import com.veltanor.smartqi.utils.SmartQIDBHelper;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The NIHSS form, the NIHSS step calculator and the MAGIC walk. */
@RunWith(RobolectricTestRunner.class)
public class MagicNihssTest {

	/**
	 * Logs in with the Busan resident login and opens the admission report from the main screen's
	 * admission entry; the form and MAGIC tests both start here.
	 */
	static AdmissionReportingActivity simpleReport() {
		MainActivity main = Screens.login("choi.resident@busan.example", "stroke123");
		click(main, R.id.MainAdmissionTextView);
		return child(main, AdmissionReportingActivity.class);
	}

	/**
	 * Each row of the scroll layout is a LinearLayout whose child 0 is the item label and child 1
	 * its answer spinner; item is the row index, 0 to 14.
	 */
	static Spinner answer(NIHSSCalcListActivity form, int item) {
		return (Spinner) ((LinearLayout) ((LinearLayout) form.findViewById(R.id.NIHSSScrollLinear)).getChildAt(item)).getChildAt(1);
	}

	@Test
	public void nihssFormTotalsSavesAndReopensReadOnly() {
		AdmissionReportingActivity report = simpleReport();
		click(report, R.id.AdmissionCalNHISSButton);
		NIHSSCalcListActivity form = child(report, NIHSSCalcListActivity.class);
		LinearLayout rows = form.findViewById(R.id.NIHSSScrollLinear);
		// Fifteen item rows, and item 6 offers six answer positions, 0 to 5.
		assertEquals(15, rows.getChildCount());
		assertEquals("1a. Level of Consciousness", ((TextView) ((LinearLayout) rows.getChildAt(0)).getChildAt(0)).getText().toString());
		assertEquals(6, answer(form, 6).getCount());
		// Picks positions 2, 5 and 3 on items 0, 6 and 12; the total of 5 is 2 + 3, so position 5
		// on item 6 adds nothing and shows as 0 in nihss_arr below.
		answer(form, 0).setSelection(2);
		answer(form, 6).setSelection(5);
		answer(form, 12).setSelection(3);
		// Runs the selection callbacks posted to the main looper, so the score view is updated
		// before it is read.
		idle();
		assertEquals("5", shown(form, R.id.NIHSSScoreTextView));
		click(form, R.id.NIHSSCompleteButton);
		Intent result = shadowOf(form).getResultIntent();
		assertEquals("2,0,0,0,0,0,0,0,0,0,0,0,3,0,0", result.getStringExtra("nihss_arr"));
		int id = result.getIntExtra("nihss_id", -1);
		back(report, form);
		assertEquals("5", shown(report, R.id.AdmissionNHISSEditText));
		// Opens the app's database under the same name and version; a row's column index is the
		// item index plus 2, so columns 2, 8 and 14 hold items 0, 6 and 12, and item 6 is stored
		// as 5 although it scored 0.
		SQLiteDatabase db = new SmartQIDBHelper(report, "SmartQI_2.sqlite", null, 1).getReadableDatabase();
		Cursor c = db.rawQuery("select * from NIHSSData where sid=?", new String[] { String.valueOf(id) });
		assertTrue(c.moveToFirst());
		assertEquals("2 5 3", c.getInt(2) + " " + c.getInt(8) + " " + c.getInt(14));
		c.close();
		db.close();

		// Reopening with a stored id and answer string rebuilds the selections and the total, but
		// disables the spinners and hides the complete button.
		Intent stored = new Intent(report, NIHSSCalcListActivity.class).putExtra("nihss_id", id)
				.putExtra("strNihss_arr", "2,0,0,0,0,0,0,0,0,0,0,0,3,0,0");
		NIHSSCalcListActivity again = Screens.open(NIHSSCalcListActivity.class, stored);
		assertEquals("5", shown(again, R.id.NIHSSScoreTextView));
		assertEquals(3, answer(again, 12).getSelectedItemPosition());
		assertFalse(answer(again, 12).isEnabled());
		assertEquals(View.GONE, again.findViewById(R.id.NIHSSCompleteButton).getVisibility());
	}

	@Test
	public void nihssCalculatorStepsThroughTheItemsAndReturnsTheTotal() {
		Screens.login("kim.resident@seoul.example", "stroke123");
		NIHSSCalculatorActivity calc = Screens.open(NIHSSCalculatorActivity.class,
				new Intent(ApplicationData.getInstance(), NIHSSCalculatorActivity.class));
		ListView answers = calc.findViewById(R.id.NIHSSAnswerListView);
		// Next with no answer picked shows the score prompt toast, stays on item 1a and records
		// nothing in mSelectedNihss.
		click(calc, R.id.NIHSSNextButton);
		assertEquals("Score를 선택 해 주세요.", ShadowToast.getTextOfLatestToast());
		assertEquals("1a. Level of Consciousness", shown(calc, R.id.NIHSSQuestionTextView));
		assertEquals(0, ApplicationData.getInstance().mSelectedNihss.size());
		// One chosen position per item; the returned score 3 is 1 + 2, with position 5 on item 6
		// counting 0 as in the form.
		int[] chosen = { 1, 0, 0, 0, 0, 0, 5, 0, 2, 0, 0, 0, 0, 0, 0 };
		for (int i = 0; i < 15; i++) {
			// The 400 ms idle lets work the previous step posted with a delay run before the next
			// answer is scrolled to and clicked.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
			answers.scrollListBy(chosen[i] * 200);
			idle();
			shadowOf(answers).performItemClick(chosen[i]);
			// After answering item index 9, Prev goes back to 6a, whose score view reads 1, and
			// Next returns to item 9 so the loop's own Next moves on.
			if (i == 9) {
				click(calc, R.id.NIHSSPrevButton);
				assertEquals("6a. Motor Leg - Left", shown(calc, R.id.NIHSSQuestionTextView));
				assertEquals("1", shown(calc, R.id.NIHSSScoreTextView));
				click(calc, R.id.NIHSSNextButton);
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
			}
			click(calc, R.id.NIHSSNextButton);
		}
		// Next on the last item finishes the screen with the total as a string extra.
		assertTrue(calc.isFinishing());
		assertEquals("3", shadowOf(calc).getResultIntent().getStringExtra("score"));
	}

	@Test
	public void nihssAnswersBuildAFarRowFirstAndScaleEachRowOnce() {
		Screens.login("kim.resident@seoul.example", "stroke123");
		// The qualifiers must be set before create() below, which builds the screen under them.
		RuntimeEnvironment.setQualifiers("+w720dp-h1000dp-mdpi");
		NIHSSCalculatorActivity calc = Robolectric.buildActivity(NIHSSCalculatorActivity.class,
				new Intent(ApplicationData.getInstance(), NIHSSCalculatorActivity.class)).create().get();
		ListView answers = calc.findViewById(R.id.NIHSSAnswerListView);
		int n = answers.getCount();
		assertTrue(n >= 2);
		// Building the far row first checks that a row does not depend on the rows above it having
		// been built.
		answers.getAdapter().getView(n - 1, null, answers);
		for (int i = 0; i < n; i++) {
			View row = answers.getAdapter().getView(i, null, answers);
			int padding = row.getPaddingTop();
			// A second build for the same position must leave the first row's top padding as it
			// was.
			answers.getAdapter().getView(i, null, answers);
			assertEquals(padding, row.getPaddingTop());
			NIHSSAnswerData answer = (NIHSSAnswerData) answers.getItemAtPosition(i);
			assertEquals(answer.getScore() + "=" + answer.getAnswer(),
					((TextView) row.findViewById(R.id.NIHSSAdapterAnswerTextView)).getText().toString());
		}
	}

	@Test
	public void magicWalkEndsInAResultThatGoesBackWithTheReport() {
		AdmissionReportingActivity report = simpleReport();
		select(report, R.id.AdmissionSubtypeSpinner, 2);
		click(report, R.id.magicbutton2);
		MagicIntroActivity intro = child(report, MagicIntroActivity.class);
		click(intro, R.id.MagicViewAlgorithmButton);
		// The view button starts a chooser; the intent it wraps views magic.pdf as a PDF from a
		// file that exists on disk.
		Intent viewer = shadowOf(intro).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("application/pdf", viewer.getType());
		assertTrue(new File(viewer.getData().getPath()).isFile());
		assertEquals("magic.pdf", viewer.getData().getLastPathSegment());

		click(intro, R.id.MagicStartButton);
		MagicActivity magic = child(intro, MagicActivity.class);
		click(magic, R.id.MagicNextButton);
		assertEquals("STEP 1", shown(magic, R.id.MagicStepTextView));
		click(magic, R.id.MagicQuestionYesButton);
		click(magic, R.id.MagicNextButton);
		click(magic, R.id.MagicQuestionNoButton);
		click(magic, R.id.MagicNextButton);
		assertEquals("Cardiac source", shown(magic, R.id.MagicStepTitleTextView));
		click(magic, R.id.MagicQuestionYesButton);
		// Tag 1 picks an answer, then Nothing clears it: the saved step keeps its selection but
		// its answer is empty.
		magic.findViewById(R.id.MagicAnswerLinear).findViewWithTag(1).performClick();
		click(magic, R.id.MagicQuestionNothingButton);
		click(magic, R.id.MagicNextButton);
		// On the last step Next becomes the view-result button; Prev then Next must come back to
		// the same state without a second process entry.
		assertEquals("결과값 보기", shown(magic, R.id.MagicNextButton));
		click(magic, R.id.MagicPrevButton);
		click(magic, R.id.MagicNextButton);
		assertEquals("결과값 보기", shown(magic, R.id.MagicNextButton));
		List<MagicProcessData> process = ApplicationData.getInstance().mMagicProcess;
		assertEquals(1, process.size());
		// Step index 2 is the third step, the Cardiac source one.
		assertEquals("Medium-risk source", process.get(0).step.get(2).getSelect());
		assertEquals("", process.get(0).step.get(2).getAnsSelect());
		click(magic, R.id.MagicNextButton);
		MagicResultActivity result = child(magic, MagicResultActivity.class);
		assertTrue(shown(result, R.id.MagicResultContentTextView).startsWith("Possible cardioembolism"));
		// One result row per answered step: three.
		assertEquals(3, ((LinearLayout) result.findViewById(R.id.MagicResultStepViewLinear)).getChildCount());
		// Go first closes the result and restarts the walk at STEP 1 with Prev hidden.
		click(result, R.id.MagicResultViewGoFirstButton);
		back(magic, result);

		assertEquals("STEP 1", shown(magic, R.id.MagicStepTextView));
		assertEquals(View.GONE, magic.findViewById(R.id.MagicPrevButton).getVisibility());
		click(magic, R.id.MagicQuestionYesButton);
		click(magic, R.id.MagicNextButton);
		click(magic, R.id.MagicQuestionYesButton);
		magic.findViewById(R.id.MagicAnswerLinear).findViewWithTag(1).performClick();
		click(magic, R.id.MagicNextButton);
		assertEquals("Competing cause", shown(magic, R.id.MagicStepTitleTextView));
		// Prev from Competing cause returns to the step the Vasculitis answer was given on.
		click(magic, R.id.MagicPrevButton);
		assertEquals("Other determined cause", shown(magic, R.id.MagicStepTitleTextView));
		click(magic, R.id.MagicNextButton);
		click(magic, R.id.MagicQuestionNoButton);
		click(magic, R.id.MagicNextButton);
		click(magic, R.id.MagicNextButton);
		result = child(magic, MagicResultActivity.class);
		// Complete closes the result, walk and intro in turn, and the report's MAGIC button then
		// shows its result label.
		click(result, R.id.MagicResultViewCompleteButton);
		back(magic, result);
		back(intro, magic);
		back(report, intro);
		assertEquals("MAGIC 결과", shown(report, R.id.magicbutton2));

		// Fills the report's fields, sets the NIHSS through AdmissionTest and saves, which posts
		// the last MAGIC path to the server.
		text(report, R.id.AdmissionPatientNameEditText, "Magic Lim");
		text(report, R.id.AdmissionAgeEditText, "62");
		click(report, R.id.AdmissionManButton);
		AdmissionTest.nihss(report);
		AdmissionTest.save(report);
		List<Map<String, String>> paths = Screens.server().admissions.magicPaths;
		Map<String, String> path = paths.get(paths.size() - 1);
		// Each step joins its number, choice and answer; step 4 is empty, so the string ends in ",
		// " after step 3's No.
		assertEquals("1 Yes, 2 Yes Vasculitis, 3 No, ", path.get("step1") + " " + path.get("select1") + ", " + path.get("step2") + " "
				+ path.get("select2") + " " + path.get("answer2") + ", " + path.get("step3") + " " + path.get("select3") + ", " + path.get("step4"));
		assertEquals("Stroke of other determined cause.", path.get("result"));
	}
}
