/*
 * Tests H5PayActivity under Robolectric. It loads the url extra in its WebView behind a spinning
 * loading view, which the page-finished callback hides, and it finishes when the close button is
 * clicked. When the hide extra is true it shrinks its window to 1 by 1. Its WebViewClient lets
 * ordinary https links load, hands pay schemes to other apps and reads out_trade_no from game
 * links.
 */
package com.pelvatia.wdyy.wdwm.ff.p;

import static com.ss.fire.LaunchedApp.request;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.animation.Animation;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class H5PayActivityTest {
    private static final String URL = "https://pay.example/h5pay?out_trade_no=NT7";

    /**
     * setup drives the activity through create, start and resume, so views, the loaded URL and
     * window size are in place before the checks.
     */
    private static H5PayActivity open(boolean hide) {
        Intent intent = new Intent().putExtra("url", URL).putExtra("hide", hide);
        return Robolectric.buildActivity(H5PayActivity.class, intent).setup().get();
    }

    @Test
    public void loadsTheOrderPageWithASpinnerClosesAndShrinksWhenHidden() {
        H5PayActivity page = open(false);
        assertEquals(URL, shadowOf(page.mWebView).getLastLoadedUrl());
        assertEquals(View.VISIBLE, page.mLoadingView.getVisibility());
        assertEquals(Animation.INFINITE, page.mLoadingImg.getAnimation().getRepeatCount());
        shadowOf(page.mWebView).getWebViewClient().onPageFinished(page.mWebView, URL);
        assertEquals(View.INVISIBLE, page.mLoadingView.getVisibility());
        assertNotEquals(1, page.getWindow().getAttributes().width);
        page.mBtnClose.performClick();
        assertTrue(page.isFinishing());

        H5PayActivity hidden = open(true);
        assertEquals(1, hidden.getWindow().getAttributes().width);
        assertEquals(1, hidden.getWindow().getAttributes().height);
    }

    @Test
    public void handsPaySchemesOnAndRecordsTheTradeNumberFromGameLinks() {
        H5PayActivity page = open(false);
        WebViewClient client = shadowOf(page.mWebView).getWebViewClient();
        assertFalse(client.shouldOverrideUrlLoading(page.mWebView, request("https://pay.example/next")));
        assertTrue(client.shouldOverrideUrlLoading(page.mWebView, request("weixin://wap/pay?prepayid=1")));
        assertEquals("weixin://wap/pay?prepayid=1", shadowOf(page).getNextStartedActivity().getDataString());
        // Both game links record their out_trade_no, but only the wechat one finishes the page;
        // the alipay link leaves it open.
        assertTrue(client.shouldOverrideUrlLoading(page.mWebView, request("pay-game.example://alipay?out_trade_no=NT8")));
        assertEquals("NT8", GamePay.getOut_trade_no());
        assertFalse(page.isFinishing());
        assertTrue(client.shouldOverrideUrlLoading(page.mWebView, request("pay-game.example://wechat?out_trade_no=NT9")));
        assertEquals("NT9", GamePay.getOut_trade_no());
        assertTrue(page.isFinishing());
    }
}
