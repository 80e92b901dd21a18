/*
 * Shows a pushed title and message in a dialog while the screen is kept on, then releases the CPU
 * lock held through WakeLock, either when the user confirms or after the system screen-off
 * timeout. Confirming also opens ChattingListActivity and finishes this screen.
 */
package com.veltanor.smartqi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Window;
import android.view.WindowManager;

import java.util.Timer;
import java.util.TimerTask;

public class GCMViewerActivity extends Activity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The launching intent must carry extras; with none, getExtras returns null and the next
        // line throws.
        Bundle bun = getIntent().getExtras();

        String title = bun.getString("title");
        String msg = bun.getString("msg");

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

        alertDialog.setPositiveButton("확인", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                WakeLock.releaseCpuLock();

                Intent i = new Intent(GCMViewerActivity.this, ChattingListActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);

                finish();
            }
        });

        alertDialog.setTitle(title);
        alertDialog.setMessage(msg);

        alertDialog.show();

        // Falls back to 15000 ms when the setting is absent; a negative stored value becomes 10000
        // ms, since Timer.schedule rejects a negative delay.
        int defTimeOut = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 15000);

        if(defTimeOut < 0)
        {
            defTimeOut = 10000;
        }

        TimerTask task = new TimerTask()
        {
            @Override
            public void run()
            {
                WakeLock.releaseCpuLock();
            }
        };

        // The timer is not cancelled on confirm, so releaseCpuLock runs a second time when it
        // fires.
        Timer timer = new Timer();
        timer.schedule(task, defTimeOut);
    }
}
