/*
 * Shows the activity_magic_last layout as a static screen, with no logic beyond inflating it.
 */
package com.veltanor.smartqi;

import android.app.Activity;
import android.os.Bundle;

public class MagicLastActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_magic_last);
	}
}
