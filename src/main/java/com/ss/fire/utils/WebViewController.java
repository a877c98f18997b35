/*
 * Configures a WebView supplied by the caller and wraps it for loading pages, reporting page
 * progress to an IWebViewStatusListener. The constructor enables JavaScript and DOM storage,
 * prefers cached content, gives secondary processes their own WebView data directory on API 28 and
 * later, and installs chrome and view clients that confirm alerts, drop console output, cancel SSL
 * and client-certificate requests and report page start, finish and errors as status strings.
 * Every intercepted request url is scanned for a phoneNumber parameter, whose value is kept for
 * getPhoneNum.
 */
package com.ss.fire.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Build;
import android.util.Log;
import android.webkit.ClientCertRequest;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class WebViewController {
    /**
     * The view client sends OnStatusChanged the strings "onPageStarted", "onPageFinished" or
     * "onReceivedError"; nothing shown calls OnProgress.
     */
    public interface IWebViewStatusListener
    {
        void OnProgress(int progress);
        void OnStatusChanged(String status);
    }

    public Activity mActivity;
    public WebView mWebView;
    public IWebViewStatusListener mListener;

    /**
     * Empty until an intercepted url carries a phoneNumber parameter; it then holds the last value
     * found.
     */
    public String mPhoneNum = "";

    public WebViewController(Activity activity, WebView webView, IWebViewStatusListener listener)
    {
        mActivity = activity;
        mListener = listener;
        mWebView = webView;

        // With a null WebView the fields are still stored but no setup happens, and LoadUrl
        // becomes a no-op.
        if (mWebView == null)
            return;
        // The app cache lives in a fixed subfolder of the app-specific external "cache" directory.
        String cachePath = mActivity.getExternalFilesDir("cache").getAbsolutePath() + "/xzzzzz";

        // From API 28 each process that uses WebView needs its own data directory, so any process
        // other than the main one, whose name equals the package name, gets a suffix named after
        // itself.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String processName = Utils.getProcessName(mActivity);
            if(!mActivity.getPackageName().equals(processName)) {
                try {
                    WebView.setDataDirectorySuffix(processName);
                } catch (IllegalStateException e) {
                    // the WebView passed in already fixed this process's data directory
                }
            }

        }

        mWebView.setClickable(false);
        WebSettings jsSettings = mWebView.getSettings();
        jsSettings.setJavaScriptEnabled(true);
        jsSettings.setDomStorageEnabled(true);
        jsSettings.setSupportMultipleWindows(false);
        jsSettings.setMediaPlaybackRequiresUserGesture(false);//自动播放
        jsSettings.setAppCachePath(cachePath);
        jsSettings.setAppCacheEnabled(true);

        mWebView.setBackgroundColor(Color.TRANSPARENT);

        // Cached resources are used whenever present, even if stale, and the network only for
        // misses; LoadUrl's clear-cache option is how fresh content is forced.
        jsSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // Alerts are confirmed at once and true suppresses the dialog, so page scripts
                // continue without user input.
                result.confirm();
                return true;
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                // Returning true marks console messages as handled, so they are not logged.
                return true;
            }
        });

        mWebView.setWebViewClient(new WebViewClient() {
            // This overload, with a request and error object, exists only from API 23.
            @RequiresApi(api = Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                if (mListener != null)
                    mListener.OnStatusChanged("onReceivedError");
                Log.e("WebViewController", error.getErrorCode() + ":" + error.getDescription());
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (mListener != null)
                    mListener.OnStatusChanged("onPageStarted");
                Log.i("WebViewController", "onPageStarted:" + url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (mListener != null)
                    mListener.OnStatusChanged("onPageFinished");
                Log.i("WebViewController", "onPageFinished:" + url);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // Mixed content is blocked for later loads on this WebView.
                    mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);

                }
                // Do not load pages whose certificate failed validation
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return super.shouldOverrideUrlLoading(view, request);
            }

            @Nullable
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                // WebView calls this on a background thread for every resource request, including
                // subresources, not only the page url.
                Log.e("WebViewController", "shouldInterceptRequest:" + request.getUrl().toString());
                getPhoneNum(request.getUrl().toString());
                return super.shouldInterceptRequest(view, request);
            }

            @Override
            public void onReceivedClientCertRequest(WebView view, ClientCertRequest request) {
                // Requests for a client certificate are declined instead of prompting.
                request.cancel();
            }
        });

        try {
            // Called through reflection so a missing method is only printed; the call disables
            // file-url pages from reading content of any origin.
            Method method = mWebView.getSettings().getClass().getMethod("setAllowUniversalAccessFromFileURLs", boolean.class);
            if (method != null) {
                method.invoke(mWebView.getSettings(), false);
            }
        } catch (NoSuchMethodException | IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
            e.printStackTrace();
        }

    }

    /**
     * bClearCache is unboxed, so a null Boolean here throws NullPointerException before the page
     * loads.
     */
    public void LoadUrl(String url, Boolean bClearCache)
    {
        if (mWebView == null)
            return;
        if (bClearCache)
            ClearCache();
        mWebView.loadUrl(url);
    }

    public void ClearCache()
    {
        mWebView.clearCache(true);
    }

    public String getPhoneNum() {
        return mPhoneNum;
    }

    /**
     * Takes the 11 characters after "&phoneNumber=" without checking they are digits; for
     * "a?x=1&phoneNumber=01234567890" the match is at index 5, pos becomes 18 and substring(18,
     * 29) is stored.
     */
    private void getPhoneNum(String url) {
        int pos = url.indexOf("&phoneNumber=");
        // A parameter that starts the url at index 0 is ignored, and the "&" prefix means one
        // written as "?phoneNumber=" is not found.
        if (pos > 0) {
            pos += "&phoneNumber=".length();
        }
        else
             return;
        // An 11-digit number must follow the parameter name
        if (pos + 11 > url.length())
            return;
        mPhoneNum = url.substring(pos, pos + 11);
        Log.i("WebViewController", "find phoneNum:" + mPhoneNum);
    }

}
