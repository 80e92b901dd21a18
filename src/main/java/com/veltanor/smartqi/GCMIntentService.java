/*
 * Receives push messages through the GCM base service, sorts each one by a marker found inside its
 * text, and reacts by vibrating, posting a notification, updating a launcher badge or storing
 * ranking text. onMessage does the dispatch. setNotification builds a notification whose tap opens
 * IntroActivity with a "move" extra, and badge sends the count broadcast. onRegistered keeps the
 * new registration id and the ApplicationData instance in fields, then starts
 * RegisterGCMKeyThread, which reads both to report the token and the logged-in id to the push
 * server. Every notification reuses one id, so a new one replaces the one before it.
 */
package com.veltanor.smartqi;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class GCMIntentService extends GCMBaseIntentService
{
    /**
     * Registration id from the latest onRegistered call; it is written before the registration
     * thread starts so that thread can read it.
     */
    private String regId;

    /**
     * Application object cast to ApplicationData; onMessage and onRegistered set it before use,
     * and RegisterGCMKeyThread later reads mLoginData from it.
     */
    private ApplicationData appData;

    /**
     * Sender id handed to the base class by the no-argument constructor.
     */
    private static final String PROJECT_ID = "845983940265";

    /**
     * The system instantiates services through this constructor, so this is the path that
     * registers with PROJECT_ID.
     */
    public GCMIntentService()
    {
        super(PROJECT_ID);
    }

    /**
     * Lets a caller pass a sender id other than PROJECT_ID to the base class.
     */
    public GCMIntentService(String senderId)
    {
        super(senderId);
    }

    @Override
    protected void onError(Context context, String strError)
    {
    }

    /**
     * Dispatches on the msg extra by substring search, not by prefix, in the order rid, ADM, bcnt,
     * bnum, [알림], [랭킹]; the first marker found wins, so a text containing both rid and ADM takes
     * the rid branch. A null msg, a missing separator or a non-numeric count throws inside the try
     * and is only printed, so nothing is shown for that message.
     */
    @Override
    protected void onMessage(Context context, Intent intent)
    {
        appData = (ApplicationData) context.getApplicationContext();

        try
        {
            String message = intent.getStringExtra("msg");

            Log.e("xxxxxxxxxxxmessage", "" + message);

            if(message.indexOf("rid") >= 0)
            {
                // Cuts the first four characters, which assumes the marker sits at the start
                // followed by one separator: "rid:123" gives "123", which becomes the notification
                // text, and the tap carries move 1.
                String rid = message.substring(4);
                Vibrator vibrator = (Vibrator) context.getSystemService(VIBRATOR_SERVICE);
                vibrator.vibrate(1000);
                setNotification(context, "SmartQI", rid, 1);
            }
            else if(message.indexOf("ADM") >= 0)
            {
                // Same four-character cut as the rid branch, but the tap carries move 2.
                String rid = message.substring(4);
                Vibrator vibrator = (Vibrator) context.getSystemService(VIBRATOR_SERVICE);
                vibrator.vibrate(1000);
                setNotification(context, "SmartQI", rid, 2);
            }
            else if(message.indexOf("bcnt") >= 0)
            {
                Log.e("xxxxxxxxxxxbcnt_message", "" + message);
                // The count lies between the fifth character and the last "|": for "bcnt:5|42"
                // lastIndexOf gives 6, so the count is "5" and the text after it, "42", becomes
                // the notification body. Without a "|" the end index is -1 and substring throws.
                String str_count = message.substring(5, message.lastIndexOf("|"));
                Log.e("xxxxxxxxxxxbcnt_str_count", "" + str_count);
                String rid = message.substring(message.lastIndexOf("|") + 1);
                Log.e("xxxxxxxxxbcnt_rid", "" + rid);
                int int_count = Integer.valueOf(str_count);
                // The badge is updated before the notification is posted; a count that fails to
                // parse throws at valueOf, so neither happens.
                badge(int_count);
                Vibrator vibrator = (Vibrator) context.getSystemService(VIBRATOR_SERVICE);
                vibrator.vibrate(1000);
                setNotification(context, "SmartQI", rid, 1);
            }
            else if(message.indexOf("bnum") >= 0)
            {
                Log.e("xxxxxxxxxxxbcnt_message", "" + message);
                // Everything after the fifth character must parse as an integer, e.g. "bnum:7"
                // sets the badge to 7; this branch neither vibrates nor posts a notification.
                String str_count = message.substring(5);
                Log.e("xxxxxxxxxxxbcnt_str_count", "" + str_count);
                String rid = message.substring(6);
                Log.e("xxxxxxxxxbcnt_rid", "" + rid);
                int int_count = Integer.valueOf(str_count);
                badge(int_count);
            }
            else if(message.indexOf("[알림]") >= 0)
            {
                String msg = message;
                // When the app is marked as running, the notice is fetched through ApplicationData
                // and a notification without a tap action is posted; otherwise the phone vibrates
                // and the tap opens IntroActivity with move 4.
                if (ApplicationData.bAppRunned == true)
                {
                    appData.getNoticePush();
                    setNotificationNothing(context, "SmartQI", msg);
                }
                else
                {
                    Vibrator vibrator = (Vibrator) context.getSystemService(VIBRATOR_SERVICE);
                    vibrator.vibrate(1000);
                    setNotification(context, "SmartQI", msg, 4);
                }
            }
            else if(message.indexOf("[랭킹]") >= 0)
            {
                // Keeps the whole message text under "ranking" in the private "smartqi"
                // preferences; commit writes it synchronously before returning.
                SharedPreferences pref = getSharedPreferences("smartqi", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();
                editor.putString("ranking", message);
                editor.commit();
            }

            // Reached only when no branch threw; after an exception the extra stays on the intent.
            intent.removeExtra("msg");
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Stores the id and the application object in fields before starting the thread, because
     * RegisterGCMKeyThread reads them from this service instance instead of taking parameters.
     */
    @Override
    protected void onRegistered(Context context, String regId)
    {
        Log.d("GCMIntentSercice", "onRegistered. regId : " + regId);


        this.regId = regId;
        appData = (ApplicationData) context.getApplicationContext();
        // RegisterGCMKeyThread is itself a Thread, but here it is passed as the Runnable of a new
        // Thread, so only its run method is used.
        Thread th = new Thread(new RegisterGCMKeyThread());
        th.start();
    }

    @Override
    protected void onUnregistered(Context context, String regId)
    {

    }

    /**
     * Posts under the same id as the other notifications but sets no content intent, so tapping it
     * opens nothing.
     */
    private void setNotificationNothing(Context ctx, String title, String msg)
    {
        try
        {
            NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(ctx)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setContentTitle(title)
                    .setContentText(msg)
                    .setAutoCancel(true);

            // The pattern is {delay, on}: no delay, then one second of vibration.
            mBuilder.setVibrate(new long[] { 0, 1000 });

            Notification notification = mBuilder.getNotification();
            notificationManager.notify(7349, notification);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    private void setNotificationMain(Context ctx, String title, String msg)
    {
        try
        {
            NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);

            Intent _intent = new Intent(ctx, IntroActivity.class);
            _intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent pIntent = PendingIntent.getActivity(ctx, 0, _intent, PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(ctx)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setContentTitle(title)
                    .setContentText(msg)
                    .setAutoCancel(true);

            mBuilder.setVibrate(new long[] { 0, 1000 });
            mBuilder.setContentIntent(pIntent);
            Notification notification = mBuilder.getNotification();
            notificationManager.notify(7349, notification);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Builds the same notification for every move value; only the "move" extra differs. Values 1,
     * 2 and 4 are put as they are, and any other value launches IntroActivity with no extra. All
     * cases share request code 0 and the IntroActivity target, so FLAG_UPDATE_CURRENT rewrites the
     * extras of the single existing PendingIntent, and id 7349 replaces the earlier notification.
     */
    private void setNotification(Context ctx, String title, String msg, int move)
    {
        if(move == 1)
        {
            try
            {
                NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);

                Intent _intent = new Intent(ctx, IntroActivity.class);
                _intent.putExtra("move", 1);
                // CLEAR_TOP removes activities above an existing IntroActivity in the task instead
                // of stacking another copy on top.
                _intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                PendingIntent pIntent = PendingIntent.getActivity(ctx, 0, _intent, PendingIntent.FLAG_UPDATE_CURRENT);

                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(ctx)
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setContentTitle(title)
                        .setContentText(msg)
                        .setAutoCancel(true);

                mBuilder.setVibrate(new long[] { 0, 1000 });
                mBuilder.setContentIntent(pIntent);
                Notification notification = mBuilder.getNotification();
                notificationManager.notify(7349, notification);
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }
        else if(move == 2)
        {
            try
            {
                NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);

                Intent _intent = new Intent(ctx, IntroActivity.class);
                _intent.putExtra("move", 2);
                _intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                PendingIntent pIntent = PendingIntent.getActivity(ctx, 0, _intent, PendingIntent.FLAG_UPDATE_CURRENT);

                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(ctx)
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setContentTitle(title)
                        .setContentText(msg)
                        .setAutoCancel(true);

                mBuilder.setVibrate(new long[] { 0, 1000 });
                mBuilder.setContentIntent(pIntent);
                Notification notification = mBuilder.getNotification();
                notificationManager.notify(7349, notification);
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }
        else if(move == 4)
        {
            try
            {
                NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);

                Intent _intent = new Intent(ctx, IntroActivity.class);
                _intent.putExtra("move", 4);
                _intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                PendingIntent pIntent = PendingIntent.getActivity(ctx, 0, _intent, PendingIntent.FLAG_UPDATE_CURRENT);

                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(ctx)
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setContentTitle(title)
                        .setContentText(msg)
                        .setAutoCancel(true);

                mBuilder.setVibrate(new long[] { 0, 1000 });
                mBuilder.setContentIntent(pIntent);
                Notification notification = mBuilder.getNotification();
                notificationManager.notify(7349, notification);
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }
        else
        {
            try
            {
                NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);

                Intent _intent = new Intent(ctx, IntroActivity.class);
                _intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                PendingIntent pIntent = PendingIntent.getActivity(ctx, 0, _intent, PendingIntent.FLAG_UPDATE_CURRENT);

                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(ctx)
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setContentTitle(title)
                        .setContentText(msg)
                        .setAutoCancel(true);

                mBuilder.setVibrate(new long[] { 0, 1000 });
                mBuilder.setContentIntent(pIntent);
                Notification notification = mBuilder.getNotification();
                notificationManager.notify(7349, notification);
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Broadcasts the count together with the app's package name and the IntroActivity class name
     * as extras. Launchers that do not listen for this action ignore it, and sendBroadcast does
     * not report whether any receiver handled it.
     */
    private void badge(int count)
    {
        Intent i = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        i.putExtra("badge_count", count);
        i.putExtra("badge_count_package_name", "com.veltanor.smartqi");
        i.putExtra("badge_count_class_name", "com.veltanor.smartqi.IntroActivity");
        sendBroadcast(i);
    }

    /**
     * Reports the registration to the push server on a background thread, since Android does not
     * allow network calls on the main thread.
     */
    public class RegisterGCMKeyThread extends Thread
    {
        @Override
        public void run()
        {
            try
            {
                // Token and login id are URL-encoded into the query string; String.valueOf turns a
                // null into the text "null" instead of throwing.
                String addr = "https://www.push-server.example/smartQI/addpush.asp?token=" + URLEncoder.encode(String.valueOf(regId), "UTF-8") + "&device=android" + "&id=" + URLEncoder.encode(String.valueOf(appData.mLoginData.getID()), "UTF-8");
                URL url = new URL(addr);
                HttpURLConnection http = (HttpURLConnection) url.openConnection();
                http.setDefaultUseCaches(false);
                http.setDoInput(true);                         // 서버에서 읽기 모드 지정
                http.setDoOutput(true);                       // 서버로 쓰기 모드 지정
                // Sent as POST with no body; all data rides in the query string.
                http.setRequestMethod("POST");         // 전송 방식은 POST
                // 버퍼를 생성하고 넣는다.
                BufferedReader reader = new BufferedReader(new InputStreamReader(http.getInputStream(), "UTF-8"));
                // The getInputStream call above is what actually sends the request, and the loop
                // then reads the reply to its end. Any failure, including having no network, is
                // swallowed here and nothing in this thread retries it.
                StringBuilder builder = new StringBuilder();
                String str;
                while ((str = reader.readLine()) != null)
                {
                    builder.append(str);
                }
            } catch (Exception e) { }
        }
    }
}
