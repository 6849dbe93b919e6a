/*
 * Gives React Native JavaScript device, settings and integrity helpers under the module name in
 * REACT_CLASS. getConstants runs the integrity checks and hands their results to JavaScript as
 * constants: installer source, a signature-derived timeID, stack and running-service inspection,
 * and a package-name match. Each @ReactMethod answers one call through a Promise or by starting an
 * Intent. Methods that change the window run on the current Activity's UI thread. The step-service
 * status methods refresh a stored status through MiscUtils before reading it back from StepUtils.
 */
package com.tordatia.ssg.ssgmisc;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.os.RemoteException;
import android.provider.Settings;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.tordatia.ssg.ssgutils.EncryptUtils;
import com.tordatia.ssg.ssgutils.MiscUtils;
import com.tordatia.ssg.ssgutils.SharedPreferencesUtil;
import com.tordatia.ssg.stepcounter.PATForegroundService;
import com.tordatia.ssg.stepcounter.StepForegroundService;
import com.tordatia.ssg.stepcounter.utils.ClaimForegroundService;
import com.tordatia.ssg.stepcounter.utils.StepUtils;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.SecretKey;

public class SSGMiscModule extends ReactContextBaseJavaModule {
  public static final String REACT_CLASS = "SSGMisc";
  private static final String TAG = SSGMiscModule.class.getSimpleName();
  private final ReactApplicationContext reactContext;
  private static String packageName;

  public SSGMiscModule(ReactApplicationContext reactContext) {
    super(reactContext);
    this.reactContext = reactContext;
  }

  /**
   * Public entry for the integrity check: it is true when the stack scan finds a listed frame or,
   * failing that, the running-service scan finds a match.
   */
  public static boolean hookDetected(Context context) {
    boolean result = advancedHookDetection(context);
    return result;
  }

  /**
   * An exception is thrown and caught only to capture the current call stack, whose frames are
   * then compared against fixed class and method names.
   */
  private static boolean advancedHookDetection (Context context){
    boolean result = false;
    try {
      throw new Exception();
    }
    catch (Exception e)
    {
      int zygoteInitCallCount = 0;
      for (StackTraceElement stackTraceElement : e.getStackTrace()) {
        // Substrate hook
        if (stackTraceElement.getClassName().equals("com.android.internal.os.ZygoteInit")) {
          zygoteInitCallCount++;
          // A single ZygoteInit frame is ignored; only a second occurrence in the same stack
          // returns true.
          if (zygoteInitCallCount == 2) {
            return true;
          }
        }
        if (stackTraceElement.getClassName().equals("com.saurik.substrate.MS$2") &&
                stackTraceElement.getMethodName().equals("invoked")) {
          return true;
        }
        if (stackTraceElement.getClassName().equals("de.robv.android.xposed.XposedBridge") &&
                stackTraceElement.getMethodName().equals("main")) {
          return true;
        }
        if (stackTraceElement.getClassName().equals("de.robv.android.xposed.XposedBridge") &&
                stackTraceElement.getMethodName().equals("handleHookedMethod")) {
          return true;
        }
      }
      // Reached only when no frame matched, so the overall answer comes from the running-service
      // scan.
      result = checkFrida(context);
      return result;
    }
  }

  private static boolean checkFrida(Context appContext){
    ActivityManager manager = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
    // At most 300 running services are returned, so a match beyond that limit is not seen.
    // contains() matches any process name holding the substring.
    List<ActivityManager.RunningServiceInfo> runningProcesses = manager.getRunningServices(300);
    if (runningProcesses != null) {
      for(int i = 0; i < runningProcesses.size(); i++) {
        if(runningProcesses.get(i).process.contains("fridaserver")) {
          return true;
        }
      }
    }
    return false;
  }

  private static boolean checkDuplicates(Context context){
    // True whenever the installed package name differs from the fixed one, so a copy installed
    // under another package name reports hasDuplicate as true.
    return !context.getPackageName().equals("com.tordatia.ssg");

  }

  /**
   * Returns the Base64 form of the first signature's SHA hash (in Base64) that EncryptUtils encrypts
   * with its key.
   * Returns "failed" when the package lookup fails or no signature encrypts.
   */
  public static String getTimeID(Context context){
    // Secret key used to encrypt the timeID
    SecretKey secretKey = EncryptUtils.getSecretKey(context);
    String result = "failed";
    try {
      // Getting the app package's signatures
      Signature[] sig = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
      Signature[] signatures = sig;

      // With an empty signature array the loop is skipped and "failed" is returned.
      int signatureCount = sig.length;

      for(int index = 0; index < signatureCount; ++index) {
        // Getting each signature in the signature array
        Signature signature = signatures[index];
        // "SHA" resolves to SHA-1, giving a 20-byte digest, which becomes 28 Base64 characters.
        // Flag 2 is Base64.NO_WRAP, so the text has no line breaks.
        MessageDigest md = MessageDigest.getInstance("SHA");
        md.update(signature.toByteArray());
        String signatureHash = Base64.encodeToString(md.digest(), 2);

        // The first signature that encrypts successfully gives the timeID
        byte[] encrypted = EncryptUtils.encryptMsg(signatureHash, secretKey);
        if (encrypted != null) {
          return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        }
      }
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    } catch (NoSuchAlgorithmException e) {
      e.printStackTrace();
    }
    return result;
  }

  @ReactMethod
  public void toAppSettings(){
    Context context = reactContext.getApplicationContext();
    // The "package:<name>" Uri targets this app's own details page. NEW_TASK is required because
    // the start comes from the application context, not from an Activity.
    Intent callAppSettingsIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", this.reactContext.getPackageName(), null));
    callAppSettingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    // With no handler on the device, startActivity would throw, so in that case nothing happens
    // and the call returns silently.
    if(callAppSettingsIntent.resolveActivity(context.getPackageManager()) != null) {
      context.startActivity(callAppSettingsIntent);
    }
  }

  @ReactMethod
  public void isInternetConnected(Promise promise){
    Context context = reactContext.getApplicationContext();
    try {
      ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

      NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
      // A null active network, as in airplane mode, counts as disconnected rather than raising an
      // error.
      boolean isConnected = activeNetwork != null && activeNetwork.isConnected();
      promise.resolve(isConnected);
    } catch(Exception e){
      promise.reject(e);
    }
  }

  @ReactMethod
  public void getInitialNotification(Promise promise){
    Context context = reactContext.getApplicationContext();
    String key = "INITIAL_NOTIFICATION";
    // Read-and-clear: the stored value is resolved and then overwritten, so each stored
    // notification reaches JavaScript once.
    String initialNotification = SharedPreferencesUtil.getStringValue(key, "", context);
    promise.resolve(initialNotification);
    SharedPreferencesUtil.setValue(key, "", context);

  }

  @ReactMethod
  public void openBatteryOptimisationSettings(Promise promise) {
    Context context = reactContext.getApplicationContext();
    //Battery exemption intent
    String packageName = context.getPackageName();
    PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
    // The exemption list is tried only when the app is not yet exempt. An exempt app, a null
    // PowerManager or a missing handler all fall through to the app details page below.
    if (pm != null && !pm.isIgnoringBatteryOptimizations(packageName)) {
      Intent intent = new Intent();
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      intent.setAction(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
      if(intent.resolveActivity(context.getPackageManager()) != null) {
        try {
          context.startActivity(intent);
          // The list screen cannot jump to this app's entry, so a toast tells the user where to
          // find it.
          Toast.makeText(context, "All Apps > StepSetGo > Don't optimise", Toast.LENGTH_LONG).show();
          promise.resolve(null);
          return;
        } catch (ActivityNotFoundException ex) {
          //If exemption intent is not supported, fall back to just opening the app's settings
          //User will have to manually turn off battery optimisation by themselves
        }
      }
    }

    this.toAppSettings();
    promise.resolve(null);
  }

  @Override
  public Map<String, Object> getConstants() {
    Context context = reactContext.getApplicationContext();
    Map<String, Object> map = new HashMap<>();
    // Every value is computed during this call, so the signature, stack and service checks run
    // whenever the bridge requests constants.
    map.put("isSideLoaded", isSideloaded(context));
    map.put("timeID", getTimeID(context));
    map.put("isRooted", hookDetected(context));
    map.put("hasDuplicate", checkDuplicates(context));
    return map;
  }

  @ReactMethod
  public void getAdvertisingId(Promise promise) {
    try {
      AdvertisingIdClient.Info adInfo = null;
      try {
        // getAdvertisingIdInfo blocks while it queries Play services.
        adInfo = AdvertisingIdClient.getAdvertisingIdInfo(reactContext.getApplicationContext());
      } catch (GooglePlayServicesNotAvailableException e) {
        e.printStackTrace();
        promise.reject(e);
      } catch (GooglePlayServicesRepairableException e) {
        e.printStackTrace();
        promise.reject(e);
      } catch (IOException e) {
        e.printStackTrace();
        promise.reject(e);
      }
      try {
        final String id = adInfo.getId();
        // A null or empty id resolves to null, so JavaScript never receives an empty string.
        if(id != null && id.length() > 0) {
          promise.resolve(id);
        } else {
          promise.resolve(null);
        }
      } catch (NullPointerException e) {
        e.printStackTrace();
        promise.reject(e);
      }
    } catch (Exception e) {
      e.printStackTrace();
      promise.reject(e);
    }

  }

  @ReactMethod
  public void createNotificationChannel(ReadableMap options, Promise promise) {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
      // noop if not android 8 or higher
      promise.resolve(null);
      return;
    }
    // importance goes straight into NotificationChannel, so it is expected to be one of
    // NotificationManager's IMPORTANCE_ values. Re-creating an existing id updates the name and
    // description but not the importance.
    String id = options.getString("id");
    String name = options.getString("name");
    int importance = options.getInt("importance");
    String description = options.getString("description");
    NotificationChannel channel = new NotificationChannel(id, name, importance);
    channel.setDescription(description);
    NotificationManager notificationManager = (NotificationManager) reactContext.getSystemService(
      Context.NOTIFICATION_SERVICE);
    notificationManager.createNotificationChannel(channel);
    promise.resolve(null);
  }

  public Boolean isSideloaded(Context context) {
    String installerPackageName = null;
    PackageManager pm = context.getPackageManager();
    installerPackageName = pm.getInstallerPackageName(
      context.getPackageName()
    );

    // Only the three listed installer packages count as a store install. A null installer, such as
    // from an adb or file install, or any other installer yields true.
    if (installerPackageName != null &&
      (
        installerPackageName.equals("com.android.vending") || installerPackageName.equals("com.vivo.appstore") || installerPackageName.equals("com.sec.android.app.samsungapps")
      )) {
      return false;
    }
    return true;
  }

  @ReactMethod
  public void getReferrer(final Promise promise) {
    final InstallReferrerClient referrerClient = InstallReferrerClient.newBuilder(reactContext).build();
    // The answer arrives asynchronously on this listener. Every setup outcome resolves, never
    // rejects, with a map whose "referrer" is either the referrer string or null, and the
    // connection is closed after resolving.
    referrerClient.startConnection(new InstallReferrerStateListener() {
      @Override
      public void onInstallReferrerSetupFinished(int responseCode) {
        if (responseCode != InstallReferrerClient.InstallReferrerResponse.OK) {
          WritableMap referrer = Arguments.createMap();
          referrer.putNull("referrer");
          promise.resolve(referrer);
          referrerClient.endConnection();
          return;
        }
        try {
          ReferrerDetails details = referrerClient.getInstallReferrer();
          WritableMap referrer = Arguments.createMap();
          referrer.putString("referrer", details.getInstallReferrer());
          promise.resolve(referrer);
          referrerClient.endConnection();
        } catch (RemoteException e) {
          WritableMap referrer = Arguments.createMap();
          referrer.putNull("referrer");
          promise.resolve(referrer);
          referrerClient.endConnection();
        }
      }
      @Override
      public void onInstallReferrerServiceDisconnected() {}
    });
  }

  @ReactMethod
  public void getIMEI(Promise promise) {
    promise.resolve("");
  }

  @ReactMethod
  public void isCallActive(Promise promise) {
    AudioManager manager = (AudioManager) reactContext.getSystemService(Context.AUDIO_SERVICE);
    // MODE_IN_CALL covers telephony calls and MODE_IN_COMMUNICATION covers VoIP or chat calls;
    // either counts as active.
    promise.resolve(
      (manager.getMode() == AudioManager.MODE_IN_CALL) || (manager.getMode() == AudioManager.MODE_IN_COMMUNICATION)
    );
  }

  @ReactMethod
  public void setScreenAwake(final Promise promise) {
    // Window flags must be changed on the UI thread, hence runOnUiThread. With no current Activity
    // the call resolves false instead of rejecting.
    final Activity activity = getCurrentActivity();
    if (activity == null) {
      promise.resolve(false);
      return;
    }

    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        promise.resolve(true);
      }
    });
  }

  @ReactMethod
  public void removeScreenAwake(final Promise promise) {
    final Activity activity = getCurrentActivity();
    if (activity == null) {
      promise.resolve(false);
      return;
    }

    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        // Clearing the flag set by setScreenAwake lets the screen time out normally again.
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        promise.resolve(true);
      }
    });
  }

  @ReactMethod
  public void getPermissionStatus(String permission, final Promise promise) {
    final Activity activity = getCurrentActivity();
    String permissionString = "";
    // Only "location" and "camera" are mapped. Any other name leaves the string empty and resolves
    // a message instead of rejecting.
    switch(permission){
      case "location":
        permissionString = Manifest.permission.ACCESS_FINE_LOCATION;
        break;
      case "camera":
        permissionString = Manifest.permission.CAMERA;
        break;
      default:

    }

    if(permissionString == "") {
      promise.resolve("No such permission found");
      return;
    }

    if (activity == null) {
      promise.reject(new Throwable("No current activity"));
      return;
    }
    // The rationale flag is true after a plain denial and false when the user chose not to be
    // asked again, which maps to Denied and Blocked. Grant state is not read here, so a false flag
    // for any reason reports Blocked.
    boolean result = ActivityCompat.shouldShowRequestPermissionRationale(activity, permissionString);
    if(result){
      promise.resolve("Denied");
    } else{
      promise.resolve("Blocked");
    }

  }

  @ReactMethod
  public void setStatusBarTransparent() {
      final Activity activity = getCurrentActivity();
      if(activity == null) return;
      activity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
        Window window = activity.getWindow();
        WindowManager.LayoutParams winParams = window.getAttributes();
        // The translucent flag is cleared first because setStatusBarColor has no effect while
        // FLAG_TRANSLUCENT_STATUS is set.
        winParams.flags &= ~WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        window.setAttributes(winParams);
        window.setStatusBarColor(Color.TRANSPARENT);
        }
      });
  }

  @ReactMethod
  public void setAppBgColor(final String color) {
    final Activity activity = getCurrentActivity();
    if(activity == null) return;
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        View decorView = activity.getWindow().getDecorView();
        // parseColor accepts forms like "#RRGGBB", "#AARRGGBB" and some color names. An
        // unrecognised string throws IllegalArgumentException inside this UI-thread task.
        int colorInt = Color.parseColor(color);
        decorView.getRootView().setBackgroundColor(colorInt);
      }
    });
  }

  @ReactMethod
  public void getAppStandbyBucket(Promise promise) {
    promise.resolve(MiscUtils.getAppStandbyBucket(reactContext.getApplicationContext()));
  }

  @ReactMethod
  public void isHighPowerServiceRunning(Promise promise) {
    StepUtils stepUtils = new StepUtils(reactContext.getApplicationContext());
    // MiscUtils first refreshes the stored running status for this service class, and only then
    // does StepUtils report its foreground state.
    MiscUtils.updateServiceRunningStatus(reactContext.getApplicationContext(), StepForegroundService.class);
    promise.resolve(stepUtils.getForegroundState());
  }

  @ReactMethod
  public void isPATServiceRunning(Promise promise) {
    StepUtils stepUtils = new StepUtils(reactContext.getApplicationContext());
    // This follows the same refresh-then-read order as isHighPowerServiceRunning, applied to
    // PATForegroundService.
    MiscUtils.updateServiceRunningStatus(reactContext.getApplicationContext(), PATForegroundService.class);
    promise.resolve(stepUtils.getPATForegroundState());
  }

  @ReactMethod
  public void isClaimServiceRunning(Promise promise) {
    StepUtils stepUtils = new StepUtils(reactContext.getApplicationContext());
    // This follows the same refresh-then-read order, applied to ClaimForegroundService.
    MiscUtils.updateServiceRunningStatus(reactContext.getApplicationContext(), ClaimForegroundService.class);
    promise.resolve(stepUtils.getClaimForegroundState());
  }

  @ReactMethod
  public void clearAllSharedPreference() {
    // No Promise is taken, so JavaScript gets no signal when the wipe finishes.
    SharedPreferencesUtil.removeAll(reactContext.getApplicationContext());
  }

  @ReactMethod
  public void openRoomExplorer() {
  }

  @ReactMethod
  // This method helps to open the general settings of the phone
  public void openGeneralSettings() {
    Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    // NO_HISTORY keeps the settings screen out of the back stack once the user leaves it.
    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
    if (intent.resolveActivity(reactContext.getPackageManager()) != null) {
      reactContext.startActivity(intent);
    }
  }

  @ReactMethod
  public void readMiVersion(Promise promise) {
    // The raw Build.VERSION.INCREMENTAL string is returned with no parsing.
    promise.resolve(Build.VERSION.INCREMENTAL);
  }


  @Override
  public String getName() {
    return REACT_CLASS;
  }
}
