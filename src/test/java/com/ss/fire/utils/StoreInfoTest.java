/*
 * Tests two helpers on a fresh Robolectric application: StoreInfo's stored ad info, launch,
 * permission and no-ad values, and Encryptor's digest, request signing and encrypt/decrypt pair
 * against fixed values.
 */
package com.ss.fire.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class StoreInfoTest {
    @Test
    public void storedInfoSurvivesANewReadAndTheNoAdFlagTurnsAdsOff() {
        Context context = RuntimeEnvironment.getApplication();
        // Robolectric gives each test a new application, so these are the defaults: empty ad info,
        // first launch, permission not completed and ads on.
        assertEquals("", StoreInfo.GetAdInfo(context));
        assertTrue(StoreInfo.GetIsFirstLaunch(context));
        assertFalse(StoreInfo.isPermissionCompleted(context));
        assertTrue(StoreInfo.IsAdEnable());
        StoreInfo.SetAdInfo(context, "{\"csj\":1}");
        StoreInfo.SetLauchInfo(context);
        StoreInfo.setPermissionCompleted(context, true);
        // SetAdEnable takes no argument and, as the assertion after it shows, switches ads off.
        StoreInfo.SetAdEnable();
        assertEquals("{\"csj\":1}", StoreInfo.GetAdInfo(context));
        assertFalse(StoreInfo.GetIsFirstLaunch(context));
        assertTrue(StoreInfo.isPermissionCompleted(context));
        assertFalse(StoreInfo.IsAdEnable());
        // Overwriting V_NO_AD with the md5 of "other.app" + "NO_AD_TRUE" turns ads back on, so
        // IsAdEnable accepts only the exact digest SetAdEnable wrote, not just any value under
        // that key.
        context.getSharedPreferences(StoreInfo.DATA_AD_KEY, 0).edit()
                .putString("V_NO_AD", Encryptor.md5("other.app" + "NO_AD_TRUE")).commit();
        assertTrue(StoreInfo.IsAdEnable());
    }

    @Test
    public void encryptorDigestsSignsAndRoundTripsThePayProtocol() {
        // md5 returns the lowercase hex digest; "abc" is the standard test vector.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Encryptor.md5("abc"));
        // Map.of has no fixed order, so sign must sort the keys itself: api, ts, version joined as
        // key=value with & gives "api=a&ts=1&version=1.0.0", whose md5 is the signature.
        assertEquals(Encryptor.md5("api=a&ts=1&version=1.0.0"), Encryptor.sign(Map.of("ts", "1", "version", "1.0.0", "api", "a")));
        // encrypt(key, second 16-character value, text) returns Base64 text, and decrypt with the
        // same two values must give back "hello pay".
        assertEquals("+2YdC6UOWIFk2kw7riLm5w==", Encryptor.encrypt("0123456789abcdef", "fedcba9876543210", "hello pay"));
        assertEquals("hello pay", Encryptor.decrypt("0123456789abcdef", "fedcba9876543210", "+2YdC6UOWIFk2kw7riLm5w=="));
    }
}
