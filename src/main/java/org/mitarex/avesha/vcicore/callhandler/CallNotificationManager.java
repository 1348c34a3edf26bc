/*
 * Posts an ongoing-call notification for a caller and removes it in response to two local
 * broadcasts. show creates a one-off instance, which posts the notification under id 3256 and
 * registers itself as a non-exported receiver for both actions. The notification's End call action
 * broadcasts back to that instance. On that action the instance removes the notification when
 * previewing or when the phone is idle, and otherwise reopens the in-call screen. The end-in-call
 * action always removes it. cancelIfIdle dismisses by id and leaves the receiver registered.
 */
package org.mitarex.avesha.vcicore.callhandler;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.telephony.TelephonyManager;

import org.mitarex.avesha.vcicore.util.NotificationHelper;
import org.mitarex.avesha.videocallid.R;

import unnamed.BroadcastRegistrar;
import unnamed.InCallPresenter;

public final class CallNotificationManager extends BroadcastReceiver {
  private static final String TAG = "CallNotificationManager";
  
  /**
   * The application context is kept so that the registration and later unregisterReceiver use the
   * same long-lived context.
   */
  private final Context appContext;
  private final CallerInfo callerInfo;
  
  /**
   * Guards unregister so it runs at most once; onReceive and finalize can both reach it, and
   * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered.
   */
  private boolean registered;
  private NotificationCompat.Builder notificationBuilder;
  
  private CallNotificationManager(Context context, CallerInfo callerInfo) {
    this.appContext = context.getApplicationContext();
    this.callerInfo = callerInfo;
  }
  
  private Notification buildNotification() {
    String ticker = appContext.getString(R.string.ongoing_call);
    CharSequence contentTitle = callerInfo.getContactName();
    CharSequence contentText = callerInfo.getPhoneNumber();
    // false requests the small photo. A null result falls back to the launcher icon below.
    Bitmap icon = callerInfo.getContactPhoto(false);
    
    notificationBuilder = new NotificationCompat.Builder(appContext, "VCI_MAIN");
    notificationBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
    notificationBuilder.setAutoCancel(false);
    
    notificationBuilder.setSmallIcon(android.R.drawable.stat_sys_phone_call);
    notificationBuilder.setTicker(ticker);
    notificationBuilder.setContentTitle(contentTitle);
    notificationBuilder.setContentText(contentText);
    
    notificationBuilder.setUsesChronometer(true);
    
    if (icon != null) {
      notificationBuilder.setLargeIcon(icon);
    }
    else {
      notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(appContext.getResources(), R.drawable.ic_launcher));
    }
    
    notificationBuilder.setContentIntent(NotificationHelper.createCloseDialogsIntent(appContext));
    
    {
      // The request code, the notification id and the intent extra all use 3256.
      // FLAG_UPDATE_CURRENT makes a repeated show reuse the same PendingIntent with refreshed
      // extras.
      int requestCode = 3256;
      Intent intent = createEndCallIntent(appContext);
      
      PendingIntent pendingIntent = PendingIntent.getBroadcast(appContext,
          requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
      
      notificationBuilder.addAction(android.R.drawable.ic_menu_call, appContext.getString(R.string.end_call),
          pendingIntent);
    }
    
    Notification notification = notificationBuilder.build();
    
    // This assignment replaces the flags the builder set rather than adding to them, and leaves
    // the notification ongoing and not clearable by the user.
    notification.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
    
    // Must match the id passed to dismissNotification in unregister and cancelIfIdle.
    NotificationHelper.notifyById(appContext, 3256, notification);
    
    {
      IntentFilter intentFilter = new IntentFilter("org.mitarex.avesha.vcicore.ACTION_NOTIFICATION_END_CALL");
      intentFilter.addAction("org.mitarex.avesha.vcicore.ACTION_END_INCALL");
      
      // Registered only after posting, so a broadcast can never arrive for a notification that has
      // not been shown yet.
      BroadcastRegistrar.registerNotExported(appContext, this, intentFilter);
      
      registered = true;
    }
    
    return notification;
  }
  
  public static Notification show(Context context, CallerInfo callerInfo) {
    CallNotificationManager manager = new CallNotificationManager(context, callerInfo);
    return manager.buildNotification();
  }
  
  /**
   * Dismisses only the notification; any live instance stays registered until it receives a
   * broadcast.
   */
  public static void cancelIfIdle(Context context) {
    TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    
    if (telephonyManager.getCallState() == TelephonyManager.CALL_STATE_IDLE) {
      NotificationHelper.dismissNotification(context, 3256);
    }
  }
  
  private static Intent createEndCallIntent(Context context) {
    Intent intent = new Intent("org.mitarex.avesha.vcicore.ACTION_NOTIFICATION_END_CALL");
    intent.putExtra("notification-id", 3256);
    
    return intent;
  }
  
  private void unregister() {
    if (registered) {
      NotificationHelper.dismissNotification(appContext, 3256);
      appContext.unregisterReceiver(this);
      registered = false;
    }
  }
  
  private void dismissIfCallEnded() {
    // In preview there is no real call, so the End call action just removes the notification.
    if (callerInfo.isPreviewMode()) {
      unregister();
      return;
    }
    
    TelephonyManager telephonyManager = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
    boolean callEnded = telephonyManager.getCallState() == TelephonyManager.CALL_STATE_IDLE;
    
    if (callEnded) {
      unregister();
    }
    else {
      // The call is still active, so the notification stays and the in-call screen is brought back
      // instead.
      InCallPresenter.startFakeCallActivity(appContext);
    }
  }
  
  @Override
  protected void finalize() throws Throwable {
    try {
      unregister();
    }
    finally {
      super.finalize();
    }
  }
  
  @Override
  public void onReceive(Context context, Intent data) {
    String action = data.getAction();
    
    if ("org.mitarex.avesha.vcicore.ACTION_NOTIFICATION_END_CALL".equals(action)) {
      dismissIfCallEnded();
    }
    else if ("org.mitarex.avesha.vcicore.ACTION_END_INCALL".equals(action)) {
      unregister();
    }
  }
}
