/*
 * Tests the game's pay flow against a local PayServer started at the api_url given in the app's
 * meta-data and stopped after each test. The tests open the pay page from the main activity's
 * button, pick a channel and place an order. They also send order answers straight into the
 * routing that opens H5, mini-program or service intents, and check how PostData reports normal
 * answers, a mismatched signature and an unreachable server. Static pay state starts fresh in each
 * test through LaunchedApp.
 */
package com.pelvatia.wdyy.wdwm.ff.p;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvatia.wdyy.wdwm.ff.R;
import com.ss.fire.LaunchedApp;
import com.ss.fire.utils.Encryptor;
import com.ss.fire.utils.StoreInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import b.c.b.a.a.c.a_2;
import b.c.b.a.a.d.b_2;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import payserver.PayServer;

public class GamePayTest extends LaunchedApp {
    private PayServer server;

    @Before
    public void startServer() throws Exception {
        server = PayServer.start(activity.getPackageManager().getApplicationInfo(activity.getPackageName(),
                PackageManager.GET_META_DATA).metaData.getString("api_url"));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Adds and clicks the main activity's pay button, then builds the pay page from the intent
     * that click started. waitFor is used because the activity may be started only after an answer
     * that arrives off the main looper.
     */
    private NTPayActivity openPayPage() throws Exception {
        activity.AddPayButton();
        assertEquals("去广告", activity.mAdbtn.getText().toString());
        assertTrue(activity.mAdbtn.isShown());
        activity.mAdbtn.performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return Robolectric.buildActivity(NTPayActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
    }

    private static String text(NTPayActivity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void unpaidPurchaseShowsTheGoodsHandsTheOrderToThePaySdkAndKeepsAds() throws Exception {
        NTPayActivity page = openPayPage();
        assertEquals("永久去广告", text(page, R.id.payTitle));
        assertEquals("购买后永久移除游戏内广告", text(page, R.id.payDesc));
        assertEquals("6.0", text(page, R.id.money));
        assertEquals("￥12.0", text(page, R.id.showmoney));
        TextView shown = page.findViewById(R.id.showmoney);
        assertTrue((shown.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        assertEquals(View.VISIBLE, page.findViewById(R.id.newUser).getVisibility());
        assertTrue(page.findViewById(R.id.btnWxPay).isShown() && page.findViewById(R.id.btnAliPay).isShown());

        page.findViewById(R.id.btnAliPay).performClick();
        assertEquals("alipay", page.mCurPayChannel);
        ImageView ali = page.findViewById(R.id.bg_xuanze_ali);
        assertEquals(R.drawable.bg_xuanze1, shadowOf(ali.getDrawable()).getCreatedFromResId());
        // The pay click finishes the page at once. The order is logged later from another thread,
        // hence the waitFor below.
        page.findViewById(R.id.btn_zhifu).performClick();
        assertTrue(page.isFinishing());
        waitFor(() -> count(a_2.TAG, "pay ") == 1);
        assertTrue(GamePay.getOut_trade_no().startsWith("NT"));
        assertTrue(logs(a_2.TAG).get(0).contains(GamePay.getOut_trade_no()));
        // Idling past a_2.PAY_TIME_MS, sleeping and idling again lets work from other threads post
        // its result and then run it. The server never marked this order paid, so ads stay enabled
        // and the button stays visible.
        idle(a_2.PAY_TIME_MS);
        Thread.sleep(200);
        idle(0);
        assertTrue(StoreInfo.IsAdEnable());
        assertEquals(View.VISIBLE, activity.mAdbtn.getVisibility());
    }

    /**
     * answerPaid(true) together with server.markPaid makes both the pay step and the server's
     * record report the order as paid. The app is then expected to store the no-ad flag, hide the
     * button and clear the trade number.
     */
    @Test
    public void paidOrderStoresTheNoAdFlagAndRemovesTheButton() throws Exception {
        b_2.answerPaid(true);
        openPayPage().findViewById(R.id.btn_zhifu).performClick();
        waitFor(() -> count(b_2.TAG, "pay ") == 1);
        server.markPaid(GamePay.getOut_trade_no());
        idle(b_2.PAY_TIME_MS);
        waitFor(() -> activity.mAdbtn.getVisibility() == View.INVISIBLE);
        assertFalse(StoreInfo.IsAdEnable());
        assertEquals("", GamePay.getOut_trade_no());
    }

    /**
     * Builds the page with no intent, an empty goods item and each channel list in turn. The
     * preselected channel is the only allowed one: alipay for {alipay}, wechat for {wechat}, and
     * an empty string when none is allowed. Each pay button shows only if its channel is listed,
     * and the default new_user_tag of false hides the new-user badge.
     */
    @Test
    public void payPageOffersOnlyTheChannelsTheServerAllows() {
        GamePay.mActivity = activity;
        PayActivity.SetGoodsItem(new DataStruct.GoodsItem());
        String[][] lists = {{"alipay"}, {"wechat"}, {}};
        String[] channels = {"alipay", "wechat", ""};
        for (int i = 0; i < lists.length; i++) {
            GamePay.mPayChannelList = List.of(lists[i]);
            NTPayActivity page = Robolectric.buildActivity(NTPayActivity.class).setup().get();
            assertEquals(channels[i], page.mCurPayChannel);
            assertEquals(GamePay.mPayChannelList.contains("wechat"), page.findViewById(R.id.btnWxPay).isShown());
            assertEquals(GamePay.mPayChannelList.contains("alipay"), page.findViewById(R.id.btnAliPay).isShown());
            assertEquals(View.GONE, page.findViewById(R.id.newUser).getVisibility());
        }
    }

    /**
     * Feeds order answers straight to OnWxPay and OnAliPay. Type h5 opens H5PayActivity with the
     * url, and hide is false from the wechat path and true from the alipay path. Type minipg
     * builds an alipays startapp link whose query carries pre_order and api. Type ser wraps url
     * and redirect_uri in a browsable link. None of these calls logs an order under a_2.TAG.
     */
    @Test
    public void ordersGoToTheH5PageTheMiniProgramOrTheServiceLink() {
        GamePay.mActivity = activity;
        GamePay.OnWxPay("{\"type\":\"h5\",\"out_trade_no\":\"W1\",\"url\":\"https://pay.example/wx\"}");
        Intent h5 = shadowOf(activity).getNextStartedActivity();
        assertEquals(H5PayActivity.class.getName(), h5.getComponent().getClassName());
        assertEquals("https://pay.example/wx", h5.getStringExtra("url"));
        assertFalse(h5.getBooleanExtra("hide", true));
        assertEquals("W1", GamePay.getOut_trade_no());
        GamePay.OnAliPay("{\"type\":\"h5\",\"out_trade_no\":\"A1\",\"url\":\"https://pay.example/ali\"}");
        assertTrue(shadowOf(activity).getNextStartedActivity().getBooleanExtra("hide", true));
        GamePay.OnAliPay("{\"type\":\"minipg\",\"out_trade_no\":\"A2\",\"url\":\"https://pay.example/api\","
                + "\"path\":\"pages/pay\",\"pre_order\":\"P2\",\"appId\":\"2021\"}");
        // The query is encoded as one value, so the = and & inside it become %3D and %26, and the
        // URL's : and / become %3A and %2F.
        assertEquals("alipays://platformapi/startapp?appId=2021&page=pages/pay&query=pre_order%3DP2%26api%3Dhttps%3A%2F%2Fpay.example%2Fapi",
                shadowOf(activity).getNextStartedActivity().getDataString());
        GamePay.OnAliPay("{\"type\":\"ser\",\"out_trade_no\":\"A3\",\"url\":\"https://pay.example/s?a=1\",\"redirect_uri\":\"https://r.example\"}");
        Intent ser = shadowOf(activity).getNextStartedActivity();
        assertEquals("alipays://platformapi/startapp?appId=20000067&url=https%3A%2F%2Fpay.example%2Fs%3Fa%3D1%26redirect_uri%3Dhttps%3A%2F%2Fr.example",
                ser.getDataString());
        assertTrue(ser.hasCategory(Intent.CATEGORY_BROWSABLE));
        assertEquals(0, count(a_2.TAG, "pay "));
    }

    /**
     * Turns PostData's asynchronous callbacks into one string: the code and result on a response,
     * or failure when the request fails. The five-second get keeps a missing callback from hanging
     * the test.
     */
    private static String post(String api, Map<String, String> data) throws Exception {
        CompletableFuture<String> answer = new CompletableFuture<>();
        GamePay.PostData(api, data, new GamePay.IResponse() {
            @Override
            public void onResponse(String api, int code, String result, String msg) {
                answer.complete(code + " " + result);
            }

            @Override
            public void onFailure(String api, String msg) {
                answer.complete("failure");
            }
        });
        return answer.get(5, TimeUnit.SECONDS);
    }

    @Test
    public void postDataReadsPlainAndEncryptedAnswersAndReportsErrors() throws Exception {
        GamePay.Init(activity, null);
        assertTrue(post("cfg.goods_pay_config", new HashMap<>()).matches("0 \\{.*\"goods_item\".*"));
        Map<String, String> order = new HashMap<>(Map.of("goods_id", "no_ad", "pay_channel", "wechat"));
        assertTrue(post("user.create_order", order).matches("0 \\{.*\"out_trade_no\":\"NT.*"));
        // Querying an order the server does not know gives code 3 with an empty-string result.
        assertEquals("3 \"\"", post("user.order_query", new HashMap<>(Map.of("out_trade_no", "NT0"))));

        // The signature covers ts 1, but the request sends ts 2, so the signature no longer
        // matches the fields and the answer carries code 1.
        Map<String, String> signed = Map.of("api", "cfg.goods_pay_config", "ts", "1");
        String answer = new OkHttpClient().newCall(new Request.Builder().url(GamePay.mApiUrl).post(new FormBody.Builder()
                .add("api", "cfg.goods_pay_config").add("ts", "2").add("signature", Encryptor.sign(signed)).build())
                .build()).execute().body().string();
        assertTrue(answer, answer.contains("\"code\":1"));

        // Once the server is stopped the request cannot connect, and PostData calls onFailure
        // instead of onResponse.
        server.stop();
        assertEquals("failure", post("cfg.goods_pay_config", new HashMap<>()));
    }
}
