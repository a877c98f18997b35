/*
 * Stores small app flags in SharedPreferences: the ad-info string and first-launch flag in one
 * preferences file, a no-ad token in another, and a permission-completed flag through SPUtil. The
 * no-ad token is derived with Encryptor.md5 from the package name, cached in AD_KEY and compared
 * against the stored value to decide whether ads are enabled.
 */
package com.ss.fire.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.ss.fire.SmoSdkApplication;

public final class StoreInfo {

    public static final String DATA_URL_KEY = "e6b391a8d2c4d45902a23a8b6585703d";
    public static final String DATA_ROOT_KEY = "21d23644baa10e1eba75fdd29e179288";

    /**
     * commit writes synchronously, so the value is on disk when this returns; its success result
     * is ignored.
     */
    public static void SetAdInfo(Context context, String adInfo) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(DATA_ROOT_KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("adinfo", adInfo);
        editor.commit();
    }

    public static String GetAdInfo(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(DATA_ROOT_KEY, Context.MODE_PRIVATE);
        // Returns an empty string when no ad info has been saved yet.
        return sharedPreferences.getString("adinfo", "");
    }

    public static boolean GetIsFirstLaunch(Context context) {
        // Same preferences file that SetLauchInfo writes to
        SharedPreferences sharedPreferences = context.getSharedPreferences(DATA_ROOT_KEY, Context.MODE_PRIVATE);
        // Reads true until SetLauchInfo has stored false; nothing shown sets it back to true.
        return sharedPreferences.getBoolean("FIRST_LAUCH", true);
    }

    public static void SetLauchInfo(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(DATA_ROOT_KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("FIRST_LAUCH", false);
        editor.commit();
    }

    public static String DATA_AD_KEY = "6693eb36db0ca6701a216bd2839cd0a7";
    /**
     * Empty until the first IsAdEnable or SetAdEnable call computes the token from the application
     * Context's package name.
     */
    public static String AD_KEY = "";

    /**
     * Returns true unless V_NO_AD holds this package's token; for example, an empty or missing
     * value does not match the computed token, so ads count as enabled.
     */
    public static boolean IsAdEnable() {
        Context context = SmoSdkApplication.getInstance();

        String savedNoAd;
        if (AD_KEY.isEmpty()) {
            AD_KEY = Encryptor.md5(context.getPackageName() + "NO_AD_TRUE");
        }

        SharedPreferences sharedPreferences = context.getSharedPreferences(DATA_AD_KEY, 0);
        savedNoAd = sharedPreferences.getString("V_NO_AD", "");
        // equalsIgnoreCase makes the check insensitive to the letter case of the stored token.
        return !AD_KEY.equalsIgnoreCase(savedNoAd);
    }

    /**
     * Writes the token into V_NO_AD, after which IsAdEnable returns false for this package.
     */
    public static void SetAdEnable() {
        Context context = SmoSdkApplication.getInstance();
        if (AD_KEY.isEmpty()) {
            AD_KEY = Encryptor.md5(context.getPackageName() + "NO_AD_TRUE");
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(DATA_AD_KEY, 0);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("V_NO_AD", AD_KEY);
        editor.commit();
    }

    public static boolean isPermissionCompleted(Context context){
        // Delegates to SPUtil under the key is_permission_completed with a default of false, and
        // the cast relies on SPUtil returning a Boolean for it.
        return (boolean)SPUtil.get(context,"is_permission_completed",false);
    }

    public static void setPermissionCompleted(Context context, boolean isCompleted){
        SPUtil.put(context,"is_permission_completed",isCompleted);
    }

}
