/*
 * Device and app helpers for activities: Play Services and network checks, reading the installed
 * version code, forcing right-to-left layout, and showing info dialogs. displayUpdateDialog
 * fetches a JSON list of app entries with OkHttp, parses it with the shared Gson instance and
 * hands it to outputAppInfoMessage. That method compares each entry with this package and with the
 * version from getAppVersion before showing an AppInfoDialogFragment. displayPrivacyDialog fills
 * the same argument keys from string resources. The Play Services check casts its context to
 * Activity, and the dialog helpers cast it to AppCompatActivity.
 */
package net.renvivex.android.bo.activity.commons.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.gson.Gson;

import java.io.IOException;

import net.renvivex.android.bo.activity.commons.R;
import net.renvivex.android.bo.activity.commons.fragment.AppInfoDialogFragment;
import net.renvivex.android.bo.activity.commons.model.AppInfo;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Handle device dependent logic.
 */


public class DeviceUtils {

    private static final String TAG = "DeviceUtils";
    /**
     * Request code sent with the Play Services error dialog, which comes back in the activity's
     * result.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    /**
     * Argument keys shared by the bundles of both dialog helpers.
     */
    public static final String APP_INFO_TITLE = "app_info_title";
    public static final String APP_INFO_MESSAGE = "app_info_message";
    public static final String APP_INFO_LINK = "app_info_link";
    public static final String APP_INFO_POS_BUTTON = "app_info_pos_button";
    public static final String APP_INFO_NEG_BUTTON = "app_info_neg_button";

    private static final String URL_APPS_INFO = "https://apps-info.example/appsinfo.json";
    /**
     * One Gson instance is reused by every update check.
     */
    private static Gson gson = new Gson();

    /**
     * Tag attached to the app info request.
     */
    private static final String TAG_APP_INFO = "tag_app_info";

    /**
     * This method checks availability of Google Play Services on the
     * device by the user.
     */
    public static boolean checkPlayServices(Context context) {
        // The context must be an Activity, because both failure branches cast it. Any result other
        // than success returns false, after either showing the recovery dialog or finishing the
        // activity when the error cannot be resolved.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, (Activity) context,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Log.d(TAG, "This device is not supported.");
                ((Activity) context).finish();
            }
            return false;
        }
        return true;
    }

    /**
     * This method checks if device is connected to network or not.
     */
    public static boolean isConnectionAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the info is null and the result is false; a network that is still
        // connecting counts as available.
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        boolean isConnected = false;
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            isConnected = netInfo.isConnectedOrConnecting();
        } else {
            Log.d(TAG, "checkConnection - no connection found");
        }
        return isConnected;
    }

    /**
     * This method is used to get currently installed application version.
     */
    public static int getAppVersion(Context context) {
        PackageInfo pInfo = null;
        try {
            pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "", e);
        }
        // Returns -1 when lookup fails; outputAppInfoMessage treats -1 as unknown and shows no
        // update.
        return pInfo != null ? pInfo.versionCode : -1;
    }

    /**
     * This method forces RTL view direction if device supports this feature.
     */
    public static void forceRTLIfSupported(AppCompatActivity activity) {
        // setLayoutDirection exists from API 17; on older devices the layout keeps its default
        // direction.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            activity.getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
    }

    /**
     * This method forces RTL view direction if device supports this feature.
     */
    public static void forceRTLIfSupported(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            activity.getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
    }

    /**
     * The link as it is: an https link stays https on every version, old ones too.
     */
    public static String getHTTPUrl(String link) {
        return link;
    }

    /**
     * Fetches app info and displays an update dialog when a newer version is available.
     */
    public static void displayUpdateDialog(final Context context) {
        Request okRequest = new Request.Builder()
                .tag(TAG_APP_INFO)
                .url(getHTTPUrl(URL_APPS_INFO))
                .build();
        OkHttpClient okHttpClient = HttpUtils.getOkHttpClientInstance(HttpUtils.getCacheDirectory(context), context);
        // The call is asynchronous: this method returns at once, and the callbacks run later on
        // OkHttp's worker thread. A failed request is only logged.
        okHttpClient.newCall(okRequest).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(getClass().getName(), "", e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A response that is not successful is closed before the throw, so its body is not
                // left open.
                if (!response.isSuccessful()) {
                    response.close();
                    throw new IOException("Unexpected code " + response);
                }
                try {
                    // The body must be a JSON array of AppInfo objects; malformed JSON or a
                    // missing body is caught and logged.
                    AppInfo[] appInfo = gson.fromJson(response.body().string(), AppInfo[].class);
                    outputAppInfoMessage(context, appInfo);
                } catch (Exception e) {
                    Log.e(getClass().getName(), "", e);
                }
            }
        });
    }

    public static void displayPrivacyDialog(Context context) {
        Bundle bundle = new Bundle();
        bundle.putString(APP_INFO_TITLE, context.getResources().getString(R.string.alert_message_title));
        bundle.putString(APP_INFO_MESSAGE, context.getResources().getString(R.string.privacy_message));
        bundle.putString(APP_INFO_LINK, context.getResources().getString(R.string.privacy_link));
        bundle.putString(APP_INFO_POS_BUTTON, context.getResources().getString(R.string.privacy_policy));
        bundle.putString(APP_INFO_NEG_BUTTON, context.getResources().getString(R.string.alert_dialog_close));
        AppInfoDialogFragment fragment = new AppInfoDialogFragment();
        fragment.setArguments(bundle);
        // This cast requires the context to be an AppCompatActivity.
        fragment.show(((AppCompatActivity) context).getFragmentManager(), "appinfo");
    }

    private static void outputAppInfoMessage(Context context, AppInfo[] appInfoArr) {
        // A null or empty array shows nothing.
        if (appInfoArr != null && appInfoArr.length > 0) {
            try {
                int currentVersion = DeviceUtils.getAppVersion(context);
                for (AppInfo objApp : appInfoArr) {
                    if (objApp.getPackageName().equals(context.getPackageName())) {
                        // A dialog needs the entry to allow updates, the installed version to be
                        // known and the remote version to be newer. For example, installed 12 with
                        // remote 13 shows it, while remote 12 does not.
                        if (objApp.isUpdateUser() && currentVersion != -1 && objApp.getVersion() > currentVersion) {
                            // An entry with a null or empty message shows nothing, even if its
                            // version is newer.
                            if (objApp.getMessage() != null && !objApp.getMessage().equals("")) {
                                Bundle bundle = new Bundle();
                                bundle.putString(APP_INFO_TITLE, context.getResources().getString(R.string.alert_message_title));
                                bundle.putString(APP_INFO_MESSAGE, objApp.getMessage());
                                bundle.putString(APP_INFO_LINK, objApp.getAppLink());
                                bundle.putString(APP_INFO_POS_BUTTON, context.getResources().getString(R.string.alert_ok));
                                bundle.putString(APP_INFO_NEG_BUTTON, context.getResources().getString(R.string.alert_dialog_close));
                                AppInfoDialogFragment fragment = new AppInfoDialogFragment();
                                fragment.setArguments(bundle);
                                // Every matching entry that passes shows its own dialog, so
                                // duplicate entries for this package show more than one.
                                fragment.show(((AppCompatActivity) context).getFragmentManager(), "appinfo");
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Any exception, such as a failed cast or an entry with a null package name, stops
                // the loop and is only logged.
                Log.d(TAG, "failed to output app info message");
            }
        }
    }
}
