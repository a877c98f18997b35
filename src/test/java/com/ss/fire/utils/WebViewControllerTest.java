/*
 * Tests WebViewController against a Robolectric WebView: the settings it applies, LoadUrl with and
 * without clearing the cache, page events passed to the status listener, the mixed-content mode
 * after a certificate error, and taking an 11-digit phone number from intercepted request URLs.
 * The client under test is whatever WebViewClient the controller installed on the view; the tests
 * fetch it through the shadow and call it by hand.
 */
package com.ss.fire.utils;

import static com.ss.fire.LaunchedApp.request;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WebViewControllerTest {
    /**
     * JUnit builds a new test object for each test, so every test gets its own activity, view and
     * controller.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final WebView web = new WebView(activity);
    private final List<String> status = new ArrayList<>();
    /**
     * The listener records only the status strings; progress is ignored.
     */
    private final WebViewController controller = new WebViewController(activity, web, new WebViewController.IWebViewStatusListener() {
        @Override
        public void OnProgress(int progress) {
        }

        @Override
        public void OnStatusChanged(String s) {
            status.add(s);
        }
    });
    /**
     * Fields initialise in textual order, so this reads the client only after the controller's
     * constructor has set it on the view.
     */
    private final WebViewClient client = shadowOf(web).getWebViewClient();

    @Test
    public void setsUpTheViewLoadsUrlsAndReportsPageStatus() {
        WebSettings settings = web.getSettings();
        assertTrue(settings.getJavaScriptEnabled() && settings.getDomStorageEnabled());
        assertEquals(WebSettings.LOAD_CACHE_ELSE_NETWORK, settings.getCacheMode());
        assertFalse(web.isClickable());
        // LoadUrl with false must not clear the cache; with true it clears the cache and then
        // loads, so the last loaded URL is the second one.
        controller.LoadUrl("https://login.example/a", false);
        assertFalse(shadowOf(web).wasClearCacheCalled());
        controller.LoadUrl("https://login.example/b", true);
        assertTrue(shadowOf(web).wasClearCacheCalled());
        assertEquals("https://login.example/b", shadowOf(web).getLastLoadedUrl());
        client.onPageStarted(web, "https://login.example/b", null);
        client.onPageFinished(web, "https://login.example/b");
        // -2 is WebViewClient.ERROR_HOST_LOOKUP; the test only checks that this error reaches the
        // listener.
        client.onReceivedError(web, request("https://login.example/b"), new WebResourceError() {
            @Override
            public int getErrorCode() {
                return -2;
            }

            @Override
            public CharSequence getDescription() {
                return "host lookup";
            }
        });
        // Each callback is reported once, by its method name, in the order it was called.
        assertEquals(List.of("onPageStarted", "onPageFinished", "onReceivedError"), status);
    }

    @Test
    public void aCertificateErrorKeepsInsecureContentBlocked() {
        // After an untrusted-certificate error the mixed-content mode must still be NEVER_ALLOW.
        client.onReceivedSslError(web, new SslErrorHandler(), new SslError(SslError.SSL_UNTRUSTED, (SslCertificate) null, "https://login.example/"));
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
    }

    @Test
    public void findsTheElevenDigitPhoneNumberInInterceptedUrls() {
        // Neither of the first two URLs is accepted: in the first the number follows "?" directly,
        // in the second it has only 7 digits, so getPhoneNum stays "".
        client.shouldInterceptRequest(web, request("https://login.example/c?phoneNumber=13800138000"));
        client.shouldInterceptRequest(web, request("https://login.example/c?a=1&phoneNumber=1380013"));
        assertEquals("", controller.getPhoneNum());
        // Only this URL, with phoneNumber= after "&" and 11 digits, sets the number.
        client.shouldInterceptRequest(web, request("https://login.example/c?a=1&phoneNumber=13800138000&b=2"));
        assertEquals("13800138000", controller.getPhoneNum());
    }
}
