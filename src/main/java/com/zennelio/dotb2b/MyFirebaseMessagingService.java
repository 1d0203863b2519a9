/*
 * Turns incoming Firebase Cloud Messaging messages into notifications. onMessageReceived makes
 * sure the channel exists, then passes Marketing Cloud pushes to that SDK and builds all other
 * notifications in showNotification. showNotification reads the fields, fetches the image through
 * getBitmapFromUrl, and posts a notification whose tap opens MainActivity with the link. The
 * builder posts to ChannelId, so createChannel must run before it.
 */
package com.zennelio.dotb2b;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.salesforce.marketingcloud.messages.push.PushMessageManager;
import com.salesforce.marketingcloud.sfmcsdk.SFMCSdk;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
  private static final String TAG = "FirebaseReceiver";
  
  public static final String ChannelId = "notification_channel";
  
  @Override
  public void onMessageReceived(RemoteMessage remoteMessage) {
    createChannel();
    // Marketing Cloud messages are handled entirely by its SDK, and this class posts nothing for
    // them.
    if (PushMessageManager.isMarketingCloudPush(remoteMessage)) {
      SFMCSdk.requestSdk(sdk ->
          sdk.mp(pushModule -> pushModule.getPushMessageManager().handleMessage(remoteMessage)));
    } else {
      showNotification(remoteMessage);
    } 
  }
  
  public void createChannel() {
    NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
    // Channels exist only from API 26. Creating one whose id already exists leaves it in place, so
    // calling this for every message does not duplicate it.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
      notificationManager.createNotificationChannel(new NotificationChannel(ChannelId, "web_app", NotificationManager.IMPORTANCE_HIGH)); 
  }
  
  @Override
  public void onNewToken(String token) {
    Log.d(TAG, "Refreshed token");
  }
  
  /**
   * Any failure, such as a missing or malformed address or an HTTP error, is caught and gives
   * null, and decodeStream gives null for data it cannot decode. The connection is disconnected in
   * every case.
   */
  public Bitmap getBitmapFromUrl(String imageUrl) {
    HttpURLConnection httpURLConnection = null;
    try {
      URL url = new URL(imageUrl);
      httpURLConnection = (HttpURLConnection)url.openConnection();
      httpURLConnection.setDoInput(true);
      httpURLConnection.connect();
      try (InputStream inputStream = httpURLConnection.getInputStream()) {
        return BitmapFactory.decodeStream(inputStream);
      }
    } catch (Exception exception) {
      exception.printStackTrace();
      return null;
    } finally {
      if (httpURLConnection != null)
        httpURLConnection.disconnect();
    } 
  }
  
  /**
   * The title and body come from the notification payload when there is one, otherwise from the
   * data map. The link always comes from the data map.
   */
  public void showNotification(RemoteMessage remoteMessage) {
    String link = remoteMessage.getData().get("link");
    String title;
    if (remoteMessage.getNotification() != null) {
      title = remoteMessage.getNotification().getTitle();
    } else {
      title = remoteMessage.getData().get("title");
    } 
    String body;
    if (remoteMessage.getNotification() != null) {
      body = remoteMessage.getNotification().getBody();
    } else {
      body = remoteMessage.getData().get("body");
    } 
    // When a notification payload has no image, the address stays empty, the fetch fails, and the
    // notification is posted without a picture.
    String imageUrl = "";
    if (remoteMessage.getNotification() != null) {
      if (remoteMessage.getNotification().getImageUrl() != null) {
        imageUrl = remoteMessage.getNotification().getImageUrl().toString();
      } 
    } else {
      imageUrl = remoteMessage.getData().get("image");
    } 
    Bitmap bitmap = getBitmapFromUrl(imageUrl);
    Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
    // The id is in the range 0 to 599999.
    int notificationId = new Random().nextInt(600000);
    Intent intent = new Intent(this, MainActivity.class);
    intent.putExtra("link", link);
    // An existing MainActivity receives the link.
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    // The notification id as request code keeps each notification's PendingIntent, and its "link"
    // extra, apart.
    PendingIntent pendingIntent = PendingIntent.getActivity(this, notificationId, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
    // The vibration pattern alternates wait and buzz times in milliseconds: wait 1 s, buzz 1 s,
    // wait 1 s, buzz 1 s, wait 1 s.
    NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), ChannelId).setSmallIcon(R.mipmap.ic_notification).setContentTitle(title).setContentText(body).setAutoCancel(true).setVibrate(new long[] { 1000L, 1000L, 1000L, 1000L, 1000L }).setOnlyAlertOnce(true).setSound(uri).setContentIntent(pendingIntent);
    if (bitmap != null)
      builder.setLargeIcon(bitmap).setStyle(new NotificationCompat.BigPictureStyle()
            .bigPicture(bitmap)); 
    NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
    notificationManager.notify(notificationId, builder.build());
  }
}
