/*
 * Launches IntroActivity as the launcher would and waits until it starts LoginActivity. It checks
 * that the app holds as many hospitals as the server has seeded and prints them. It then builds
 * the login screen from the captured intent and checks that the ID and password fields are shown.
 */
package com.veltanor.smartqi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The start: IntroActivity as the launcher opens it, the hospital list, then LoginActivity. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void introFetchesHospitalsThenOpensLogin() {
		Screens.server();
		IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
		Intent login = Screens.next(intro, LoginActivity.class);
		ApplicationData app = ApplicationData.getInstance();
		// Only the counts are compared; the app's hospital entries are printed, not matched one by
		// one against the server's.
		assertEquals(Screens.server().accounts.hospitals.size(), app.mHospital.size());
		System.out.println("IntroActivity: hospitals from the server:");
		for (int i = 0; i < app.mHospital.size(); i++)
			System.out.println("  " + app.mHospital.get(i).getHospitalCode() + " " + app.mHospital.get(i).getHospitalName());

		// The intent IntroActivity sent is reused, so LoginActivity starts with exactly what the
		// app gave it.
		LoginActivity screen = Screens.open(LoginActivity.class, login);
		EditText id = screen.findViewById(R.id.LoginIDEditText);
		EditText pw = screen.findViewById(R.id.LoginPWEditText);
		assertTrue(id.isShown() && pw.isShown());
		TextView button = screen.findViewById(R.id.LoginButton);
		System.out.println("LoginActivity: ID field [" + id.getText() + "], password field [" + pw.getText() + "], button [" + button.getText() + "]");
	}
}
