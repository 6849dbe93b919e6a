/*
 * Builds what outgoing API calls need from this app's resources and state. getSSGUri assembles a
 * request URL from string resources plus an endpoint. getSSGHeaders collects the auth token,
 * device ID, time ID, package, fixed version fields and stored username into a header map. The
 * class holds only the hosting context, and each method reads resources, settings and preferences
 * through it.
 */
package com.tordatia.ssg.ssgutils;

import android.content.Context;
import android.provider.Settings;

import com.tordatia.ssg.R;
import com.tordatia.ssg.auth.TokenManager;
import com.tordatia.ssg.ssgmisc.SSGMiscModule;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

public class ApiUtils {
    private Context context;

    /**
     * @param context - context of the hosting app
     */
    public ApiUtils(Context context) {
        this.context = context;
    }

    /**
     * @description - this function will return the apis base path for the current version
     */
    public String getSSGUri(String endpoint){
        // Parts are joined with no separator added, so each resource value must carry its own
        // slashes. In development the result is serverUrl + ":9004" + pattern + version +
        // endpoint; in any other environment the port is left out.
        String serverUrl = context.getResources().getString(R.string.APP_SERVER_URL);
        String uriPattern = context.getResources().getString(R.string.API_VERSION_URI_PATTERN);
        String apiVersion = context.getResources().getString(R.string.API_VERSION);
        // The check below is exact and case-sensitive, so any other RN_ENV value, "Development"
        // included, gets no port.
        String rnEnv = context.getResources().getString(R.string.RN_ENV);
        String port = "";
        // only if dev then we suffix the port
        if(rnEnv.equals("development")){
            port = ":9004";
        }
        return serverUrl + port + uriPattern + apiVersion + endpoint;
    }

    /**
     * @return ssg device id
     */
    private String getDeviceId(Context ctx){
        return Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * @description converts JSONArray of strings to ArrayList of strings
     */
    private ArrayList<String> jsonArrayOfStringsToArrayList(JSONArray jsonArray){
        ArrayList<String> arrayOfString = new ArrayList<>();
        // An element whose getString throws JSONException is printed and skipped, so the list can
        // be shorter than the array and later items shift down.
        for (int index = 0; index < jsonArray.length(); index++) {
            try {
                arrayOfString.add(jsonArray.getString(index));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return arrayOfString;
    }

    /**
     * @return - headers sent with every api request
     */
    public HashMap<String, String> getSSGHeaders(){
        final TokenManager tokenManager = new TokenManager();
        final String deviceId = this.getDeviceId(context);

        // A new map is built on every call, so a caller can change it without affecting later
        // requests.
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Authorization", tokenManager.getToken(context));
        headers.put("ssg_uuid", deviceId);
        headers.put("ssg_platform", "android");
        headers.put("Content-Type", "application/json");
        headers.put("Accept-Encoding", "gzip");
        headers.put("timeid", SSGMiscModule.getTimeID(context));
        headers.put("ssg_package_name", context.getPackageName());
        // Version and build are literals in this method, not read from package info, so they
        // change only when edited here.
        headers.put("ssg_version", "0.9.179");
        headers.put("ssg_build", String.valueOf(970));
        // Sends the literal "undefined" when no username is stored.
        headers.put("ssg_username", SharedPreferencesUtil.getStringValue("SSG_USERNAME", "undefined", context));
        return headers;
    }
}
