/*
 * Hosts a payment page in a WebView. The url extra is loaded; http, https and file links stay
 * inside the WebView, while other schemes are either caught as payment returns carrying
 * out_trade_no or started as browsable intents. A spinning loading overlay shows from page start
 * to page finish. With the hide extra true, the default, the window is shrunk to one pixel so
 * redirects run without a visible page.
 */
package com.pelvatia.wdyy.wdwm.ff.p;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.webkit.ClientCertRequest;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.pelvatia.wdyy.wdwm.ff.R;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class H5PayActivity extends Activity {
    public WebView mWebView;
    public Button mBtnClose;
    public ImageView mLoadingImg;//加载圈圈图
    public RelativeLayout mLoadingView;//加载页面
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_h5_pay);

        mWebView = findViewById(R.id.payWebview);
        mBtnClose = findViewById(R.id.pay_close);
        mLoadingView = findViewById(R.id.payloadingView);
        mLoadingImg = findViewById(R.id.payloadingImg);

        // A linear interpolator keeps the spinner turning at a constant speed.
        Animation rotate = AnimationUtils.loadAnimation(this, R.anim.rotate_anim);
//添加匀速转动速度
        rotate.setInterpolator(new LinearInterpolator());

        mLoadingImg.startAnimation(rotate);



        //注意要判断，否则有一定概率报空指针错误
        if (mWebView == null) {
            // Without a WebView the activity stays open with no page and no close handler.
            return;
        }
        mWebView.setClickable(true);
        WebSettings webSettings = mWebView.getSettings();
        // Pages that need script or local storage only work with these enabled.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setSupportMultipleWindows(false);
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        webSettings.setBuiltInZoomControls(true);
        //启用地理定位
        webSettings.setGeolocationEnabled(true);


        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message,
                                     final JsResult result) {
                // Alerts are confirmed at once without showing a dialog, and console messages are
                // swallowed.
                result.confirm();
                return true;
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                return true;
            }
        });

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedClientCertRequest(WebView view, ClientCertRequest request) {
                // Client certificate requests are refused.
                request.cancel();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Pairs with onPageStarted, so the overlay covers each navigation, including
                // redirects.
                mLoadingView.setVisibility(View.INVISIBLE);

            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                mLoadingView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                           SslError error) {

                // The page load is cancelled on any SSL error; the mixed-content mode set first
                // only affects later loads, on Lollipop and above.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    WebSettings webSettings = mWebView.getSettings();
                    webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
                }
                handler.cancel();
            }

            // Returns true when it handled the URL itself. An alipay return URL stores
            // out_trade_no and is still launched as an intent, while a wechat return URL with
            // out_trade_no=T1 stores T1 and closes without launching anything. Other non-web URLs
            // are started as intents, and if that throws the WebView falls back to default
            // handling.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();
                if (parseScheme(url)) {
                    try {
                        Uri uri = Uri.parse(url);
                        if (url.contains("pay-game.example://alipay")) {
                            GamePay.setOut_trade_no(uri.getQueryParameter("out_trade_no"));
                        }else if (url.contains("pay-game.example://wechat")) {
                            GamePay.setOut_trade_no(uri.getQueryParameter("out_trade_no"));
                            finish();
                            return true;
                        }

                        Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                        intent.addCategory("android.intent.category.BROWSABLE");
                        intent.setComponent(null);
                        intent.setSelector(null);
                        startActivity(intent);
                        return true;
                    }catch (Exception e) {
                    }
                }
                return super.shouldOverrideUrlLoading(view,request);
            }
        });


        // Looked up by reflection so that a missing method is logged instead of crashing;
        // getMethod throws rather than returning null.
        try {
            // 检测类里面是否含有该方法
            Method method = mWebView.getSettings().getClass().getMethod("setAllowUniversalAccessFromFileURLs", Boolean.TYPE);

            if (method != null) {
                // 手动调用setAllowUniversalAccessFromFileURLs方法
                method.invoke(mWebView.getSettings(), true);
            }

        } catch (IllegalArgumentException | NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            // 未调用到setAllowUniversalAccessFromFileURLs方法
            e.printStackTrace();
        }

        mBtnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        Intent intent = getIntent();
        String url = intent.getStringExtra("url");
        // hide is true when the extra is absent.
        boolean hide = intent.getBooleanExtra("hide", true);
        if (!TextUtils.isEmpty(url)) {
            mWebView.loadUrl(url);
        }

        if (hide) {
            getWindowManager().getDefaultDisplay();
            WindowManager.LayoutParams p = getWindow().getAttributes();  //获取对话框窗口参数
            // At 1×1 pixel with no dimming, the activity is effectively invisible while the
            // WebView keeps navigating.
            p.height = 1; //高度设置为1像素
            p.width = 1; //宽度设置为1像素
            p.dimAmount = 0.0f; //设置黑暗度
            getWindow().setAttributes(p);     //设置生效
        }
    }
    public boolean parseScheme(String url) {
        if (url.contains("http://")
                || url.contains("https://")
                || url.contains("file://")) {
            return false;
        }
        return true;
    }
}
