/*
 * Builds and updates the step foreground service's notifications on three channels: the main steps
 * channel, a claim channel and a read-total channel. The public methods that return a Notification
 * first register their channel on API 26 and up. The update methods rebuild the main notification
 * and repost it under StepForegroundService.FOREGROUND_NOTIFICATION_ID, replacing what is shown.
 * They register no channel, so on API 26 and up the main channel must already exist for them to
 * appear. Every path ends in getNotificationBuilder for shared appearance and behaviour.
 */
package com.tordatia.ssg.ssgutils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.tordatia.ssg.MainActivity;
import com.tordatia.ssg.R;
import com.tordatia.ssg.activityrecognition.ActivityStore;
import com.tordatia.ssg.stepcounter.StepForegroundService;
import com.tordatia.ssg.stepcounter.utils.StepUtils;

public class NotificationUtils {

    private final static String TAG = "NotificationUtils";
    private final static String foregroundServiceGroupName = "SSGForegroundService";
    private final static String foregroundChannelID = "ssgmobileapp";
    private final static String foregroundChunkCreateChannelID = "ssgmobileappchunk";
    private final static String foregroundClaimChannelID = "ssgmobileappclaim";
    private final static String foregroundChunkCreateChannelName = "Steps Read Total";
    private final static String foregroundChannelName = "StepSetGo";
    private final static String foregroundClaimChannelName = "Steps Claim";
    private final Context context;
    private final NotificationManager notificationManager;

    private ActivityStore activityStore;

    public NotificationUtils(Context context) {
        this.context = context;
        // Looked up once and reused by the update methods; the channel-creating methods look the
        // manager up again locally and check it for null.
        this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        activityStore = new ActivityStore(context);
    }


    /***
     *
     * @param notificationValue: current step count
     */
    public void updateForegroundBasicNotification(int notificationValue) {
        try {
            String defaultTitle = context.getResources().getString(R.string.DEFAULT_FOREGROUND_LABEL);
            // The plain builder receives the application context here, while the other callers
            // pass this class's context.
            NotificationCompat.Builder notificationBuilder = createNotification(getStepDetailTitle(notificationValue), defaultTitle, context.getApplicationContext(), foregroundChannelID);
            // The fixed service notification ID replaces the current foreground notification; a
            // value of 4321 gives the title "4321 steps today" over the default label. Exceptions
            // are printed and swallowed, so the previous notification stays.
            notificationManager.notify (StepForegroundService.FOREGROUND_NOTIFICATION_ID, notificationBuilder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateActivityForegroundBasicNotification(String activity) {
        try {
            // The total is read fresh from StepUtils instead of being passed in, unlike
            // updateForegroundBasicNotification.
            int notificationValue = new StepUtils(context).getTotalSteps();

            Intent resultIntent = new Intent(context, MainActivity.class);
            // The extra's value here is a string, while the plain builder puts a boolean under
            // this same key, so code reading the key must accept both types.
            resultIntent.putExtra("sca_hp_notification_click", "pat_activity_notification");
            PendingIntent clickIntent = PendingIntent.getActivity(context, 0, resultIntent, PendingIntent.FLAG_IMMUTABLE);
            String channelID = foregroundChannelID;
            String defaultTitle = context.getResources().getString(R.string.DEFAULT_FOREGROUND_TITLE);
            String defaultLabel = context.getResources().getString(R.string.DEFAULT_FOREGROUND_LABEL);
            String title = notificationValue >= 0 ? getStepDetailTitle(notificationValue) : defaultTitle;
            NotificationCompat.Builder notificationBuilder = getNotificationBuilder(title, defaultLabel, clickIntent, channelID);
            Log.d(TAG, "updateActivityForegroundBasicNotification: set notification subtext:"+activity);

            // The activity goes in the subtext so the title can keep the step count.
            notificationBuilder.setSubText(activity);
            notificationManager.notify (StepForegroundService.FOREGROUND_NOTIFICATION_ID, notificationBuilder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /***
     *
     * @param progress: current progress value
     * @param maxProgress: maximum progress value
     * @param title: notification title
     * @param text: notification text
     */
    //function to update foreground notification
    public void updateForegroundNotificationWithProgress(int progress, int maxProgress, String title, String text) {
        // Not wrapped in try/catch like the other update methods, so failures reach the caller.
        // The bar is determinate: progress 30 with maxProgress 120 fills a quarter.
        NotificationCompat.Builder notificationBuilder = createNotification(progress, maxProgress, title, text, foregroundChannelID);
        notificationManager.notify (StepForegroundService.FOREGROUND_NOTIFICATION_ID, notificationBuilder.build());
    }
    private NotificationCompat.Builder getNotificationBuilder(String title, String text, PendingIntent clickIntent, String channel) {
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, channel);
        Resources res = context.getResources();
        // VISIBILITY_SECRET hides it on the lock screen. setOnlyAlertOnce stops repeated posts
        // under the same ID from alerting again. setWhen(0) gives every post the same time value.
        notificationBuilder.setSmallIcon(R.drawable.ssg_text)
                .setLargeIcon(BitmapFactory.decodeResource(res, R.mipmap.app_icon))
                .setContentTitle(title)
                .setContentText(text)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .setVisibility(NotificationCompat.VISIBILITY_SECRET)
                .setWhen(0)
                .setTicker("SSG")
                .setOnlyAlertOnce(true)
                .setContentIntent(clickIntent);
        // All notifications built here join this one group name.
        notificationBuilder.setGroup(foregroundServiceGroupName);
        return notificationBuilder;
    }
    private NotificationCompat.Builder createNotification(int progress, int maxProgress, String title, String text, String channel) {
        Intent resultIntent = new Intent(context, MainActivity.class);
        // Always opens MainActivity without extras. FLAG_IMMUTABLE gives the mutability flag that
        // Android 12 and up requires on PendingIntents.
        PendingIntent clickIntent = PendingIntent.getActivity(context, 0, resultIntent, PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder notificationBuilder = getNotificationBuilder(title, text, clickIntent, channel);
        notificationBuilder.setProgress(maxProgress, progress, false);
        return notificationBuilder;
    }

    /***
     * This function will create a plain notification without any progress bar
     * @param title
     * @param content
     * @param context
     * @param channel
     * @return
     */
    private NotificationCompat.Builder createNotification(String title, String content, Context context, String channel) {
        // StepUtils is built from the passed context, not the field, so it follows whichever
        // context the caller supplied.
        StepUtils stepUtils = new StepUtils(context);
        Intent resultIntent = new Intent(context, MainActivity.class);
        PendingIntent clickIntent;
        // With PAT enabled, the click launches an ACTION_VIEW intent for the ongoing-PAT page
        // address instead of resultIntent. Otherwise it opens MainActivity with the boolean click
        // extra.
        if(stepUtils.isPATEnabled()){
            resultIntent.putExtra("sca_pat_notification_click", true);
            Intent patPageIntent = new Intent(Intent.ACTION_VIEW);
            patPageIntent.setData(Uri.parse("https://stepapp.example/pages/OngoingPATPage"));
            clickIntent = PendingIntent.getActivity(context, 0, patPageIntent, PendingIntent.FLAG_IMMUTABLE);
            return getNotificationBuilder(title, content, clickIntent, channel);
        }
        resultIntent.putExtra("sca_hp_notification_click", true);
        clickIntent = PendingIntent.getActivity(context, 0, resultIntent, PendingIntent.FLAG_IMMUTABLE);
        return getNotificationBuilder(title, content, clickIntent, channel);
    }

    public Notification createNotification(String title, String content) {
        if (MiscUtils.apiGreaterThanOrEqualToOreo()) {
            // The builder's channel ID only works on API 26 and up once the channel is registered.
            // Registering an existing ID again does not add a second channel.
            NotificationChannel channel = new NotificationChannel(foregroundChannelID,foregroundChannelName, NotificationManager.IMPORTANCE_LOW);
            channel.setDescription(context.getResources().getString(R.string.FOREGROUND_CHANNEL_DESCRIPTION));
            NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }
        // Unlike getForegroundCompatNotification, this always registers the main channel at
        // IMPORTANCE_LOW.
        return createNotification(title,content,context,foregroundChannelID).build();
    }

    /***
     * Create notification for main Foreground service while running
     * @return
     */
    public Notification getForegroundCompatNotification() {
        int notificationValue = new StepUtils(context).getTotalSteps();
        int importance = NotificationManager.IMPORTANCE_MAX;
        // The remote value picks the main channel's importance. An empty or unmatched string falls
        // through to IMPORTANCE_DEFAULT, so the MAX set above only remains before API 26, where it
        // is never used.
        String priority = FirebaseRemoteConfig.getInstance().getString("sca_hp_notification_priority");
        if (MiscUtils.apiGreaterThanOrEqualToOreo()) {
            switch (priority){
                case "IMPORTANCE_NONE":
                    importance = NotificationManager.IMPORTANCE_NONE;
                    break;
                case "IMPORTANCE_LOW":
                    importance = NotificationManager.IMPORTANCE_LOW;
                    break;
                case "IMPORTANCE_HIGH":
                    importance = NotificationManager.IMPORTANCE_HIGH;
                    break;
                case "IMPORTANCE_UNSPECIFIED":
                    importance = NotificationManager.IMPORTANCE_UNSPECIFIED;
                    break;
                case "IMPORTANCE_MIN":
                    importance = NotificationManager.IMPORTANCE_MIN;
                    break;
                case "IMPORTANCE_MAX":
                    importance = NotificationManager.IMPORTANCE_MAX;
                    break;
                default: // default value
                    importance = NotificationManager.IMPORTANCE_DEFAULT;
                    break;
            }
            // Shares its channel ID with createNotification(String, String), which registers that
            // same ID at IMPORTANCE_LOW.
            NotificationChannel channel = new NotificationChannel(foregroundChannelID,foregroundChannelName, importance);
            channel.setDescription(context.getResources().getString(R.string.FOREGROUND_CHANNEL_DESCRIPTION));
            NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }
        String defaultTitle = context.getResources().getString(R.string.DEFAULT_FOREGROUND_TITLE);
        String defaultLabel = context.getResources().getString(R.string.DEFAULT_FOREGROUND_LABEL);
        // A negative total uses DEFAULT_FOREGROUND_TITLE. The plain builder sets the click target
        // from the PAT setting at the moment of this call.
        String title = notificationValue >= 0 ? getStepDetailTitle(notificationValue) : defaultTitle;
        Notification notification = createNotification(title, defaultLabel, context, foregroundChannelID).build();
        return notification;
    }

    /***
     * Creates the notification on the steps claim channel
     * @return the claim notification
     */
    public Notification getForegroundClaimNotification() {
        if (MiscUtils.apiGreaterThanOrEqualToOreo()) {
            // The claim and read-total channels are registered at IMPORTANCE_LOW, and their titles
            // come straight from resources with no step count.
            NotificationChannel channel = new NotificationChannel(foregroundClaimChannelID, foregroundClaimChannelName, NotificationManager.IMPORTANCE_LOW);
            channel.setDescription(context.getResources().getString(R.string.FOREGROUND_CLAIM_CHANNEL_DESCRIPTION));
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }
        String defaultTitle = context.getResources().getString(R.string.DEFAULT_FOREGROUND_CLAIM_TITLE);
        String defaultLabel = context.getResources().getString(R.string.DEFAULT_FOREGROUND_CLAIM_LABEL);
        String title = defaultTitle;
        Notification notification = createNotification(title, defaultLabel, context, foregroundClaimChannelID).build();
        return notification;
    }

    /***
     * Creates the notification on the steps read total channel
     * @return the chunk notification
     */
    public Notification getForegroundChunkNotification(){
        if (MiscUtils.apiGreaterThanOrEqualToOreo()) {
            NotificationChannel channel = new NotificationChannel(foregroundChunkCreateChannelID, foregroundChunkCreateChannelName, NotificationManager.IMPORTANCE_LOW);
            channel.setDescription(context.getResources().getString(R.string.FOREGROUND_CHUNK_CHANNEL_DESCRIPTION));
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }
        String defaultTitle = context.getResources().getString(R.string.DEFAULT_FOREGROUND_CHUNK_TITLE);
        String defaultLabel = context.getResources().getString(R.string.DEFAULT_FOREGROUND_CHUNK_LABEL);
        String title = defaultTitle;
        Notification notification = createNotification(title, defaultLabel, context, foregroundChunkCreateChannelID).build();
        return notification;
    }

    private String getStepDetailTitle(int notificationValue) {
        // Plain concatenation with no plural handling or digit grouping, so 1 gives "1 steps
        // today" and 12000 gives "12000 steps today".
        return notificationValue + " steps today";
    }
}
