/*
 * Runs an in-app purchase flow. Init reads the API URL and channel from the manifest and registers
 * the two payment listeners. get_goods_info fetches goods and pay channels and opens the picker,
 * and pay creates an order and hands the returned order info to OnAliPay or OnWxPay. A code-0
 * payment callback then triggers OrderQuery, which reports the result through IPayResult. Every
 * server call goes through PostData, which signs and encrypts a form and replies on an OkHttp
 * thread, and all state is static, so Init must run first.
 */
package com.pelvatia.wdyy.wdwm.ff.p;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import b.c.b.a.a.c.c_2;
import b.c.b.a.a.d.a_2;
import b.c.b.a.a.d.b_2;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ss.fire.utils.Encryptor;
import com.ss.fire.utils.Utils;
import com.pelvatia.wdyy.wdwm.ff.p.DataStruct.GoodsItem;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class GamePay {
    /**
     * Callback for PostData, invoked on the OkHttp worker thread rather than the UI thread.
     * onResponse receives the server code, the data as a string (decrypted text, re-serialized
     * JSON or empty) and msg; onFailure receives network, HTTP, format or parse errors.
     */
    static public interface IResponse{
        public void onResponse(String api, int code, String result, String msg);
        public void onFailure(String api, String msg);
    }
    /**
     * Final outcome for the host game: 0 with "success" when the order state is 3, otherwise 1
     * with the server's msg.
     */
    static public interface IPayResult {
        public void OnPayResult(int result, String msg);
    }
    static public IPayResult mIPayResult = null;
    /**
     * Handed to b_2 in Init; only OnPay with code 0 acts, and the other events are ignored.
     */
    static public a_2 mWxHelperListner = new a_2() {
        @Override
        public void OnPay(int code, String orderId, String payData, String extra) {
            if (code == 0) {
                // Uses mActivity, so Init must already have run; the query is started from the UI
                // thread.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        OrderQuery();
                    }
                });
            }

        }

        @Override
        public void OnReturn() {

        }

        @Override
        public void OnShare(boolean ok) {

        }

        @Override
        public void OnLoginListen(String s) {

        }
    };
    /**
     * Handed to b.c.b.a.a.c.a_2 in Init; it has the same code-0 handling as the other listener, so
     * both routes end in OrderQuery.
     */
    static public c_2 mAlipayHleperListener = new c_2() {
        @Override
        public void OnPay(int code, String orderId, String payData, String extra) {
            if (code == 0) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        OrderQuery();
                    }
                });
            }
        }
    };

    /**
     * Both lists are replaced, not mutated, by get_goods_info, so a caller holding an earlier
     * reference keeps the old contents.
     */
    static public List<String> mPayChannelList = new ArrayList<String>();
    static public List<GoodsItem> mGoodsList = new ArrayList<GoodsItem>();

    /**
     * Trade number of the order in progress; empty means none, which makes OrderQuery return at
     * once. It is set from order info or by H5PayActivity's scheme handling, and cleared after a
     * code-0 query reply.
     */
    static public String mOutTradeNo = "";

    /**
     * Single endpoint for every request; the api name travels inside the form, not the URL.
     */
    static public String mApiUrl = "";
    static public Activity mActivity = null;
    static public String mChannel = "";
    /**
     * Must be called before any other method, since all of them rely on mActivity, mApiUrl or
     * mChannel.
     */
    static public void Init (Activity act, IPayResult callback){
        mActivity = act;
        mIPayResult = callback;
        String api_url = "";
        ApplicationInfo appInfo = null;
        try {
            // Meta-data is only filled in when GET_META_DATA is requested.
            appInfo = act.getPackageManager().getApplicationInfo(act.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        api_url = appInfo.metaData.getString("api_url");

        String channel = Utils.getChannelId(act.getApplicationContext());
        String wxAppID = appInfo.metaData.getString("WX_APPID");
        mApiUrl = api_url;
        mChannel = channel;

        // The WX_APPID meta-data value is passed to b_2 before the listeners are registered.
        b_2.a(act, wxAppID);
        b_2.a(mWxHelperListner);
        b.c.b.a.a.c.a_2.a(mAlipayHleperListener);
    }

    /**
     * Requests the goods and pay config for this package and channel. On code 0 it replaces both
     * lists and opens the picker for the first goods item; failures and non-zero codes are dropped
     * without notice.
     */
    static public void get_goods_info () {
        Map<String, String> data = new HashMap<>();
        data.put("package", mActivity.getPackageName());
        data.put("os", "android");
        data.put("channel", mChannel);
        PostData("cfg.goods_pay_config", data, new IResponse() {
            @Override
            public void onResponse(String api, int code, String result, String msg) {
                if (code == 0) {
                    // Cleared first, so if parsing throws before the reassignments both lists end
                    // up empty rather than stale.
                    mGoodsList.clear();
                    mPayChannelList.clear();
                    try {
                        JSONObject object = JSON.parseObject(result);
                        JSONArray goodsList = object.getJSONArray("goods_item");
                        // Expects an object such as
                        // {"goods_item":[...],"pay_channel":["wechat","alipay"]}.
                        mPayChannelList = object.getJSONArray("pay_channel").toJavaList(String.class);
                        mGoodsList = goodsList.toJavaList(GoodsItem.class);

                        // Switches to the UI thread because this callback runs on the OkHttp
                        // thread and starts an activity.
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showPayActivity(mGoodsList.get(0));
                            }
                        });
                    }catch (Exception e) {
                        e.printStackTrace();
                    }finally {}
                }
            }

            @Override
            public void onFailure(String api, String msg) {

            }
        });
    }

    /**
     * Stores the item in PayActivity's static slot, which NTPayActivity reads when it builds its
     * screen.
     */
    static public void showPayActivity (GoodsItem item) {
        PayActivity.SetGoodsItem(item);
        Intent intent = new Intent(mActivity, NTPayActivity.class);
        mActivity.startActivity(intent);
    }

    /**
     * Orders the goods item currently held by PayActivity. "alipay" routes the order info to
     * OnAliPay, and any other channel string goes to OnWxPay.
     */
    static public void pay(String channel) {
        Map<String, String> data = new HashMap<>();
        data.put("goods_id", PayActivity.mGoodsItem.goods_id);
        data.put("pay_channel", channel);
        PostData("user.create_order", data, new IResponse() {
            @Override
            public void onResponse(String api, int code, String result, String msg) {
                if (code == 0) {
                    if (TextUtils.equals(channel, "alipay")) {
                        OnAliPay(result);
                    } else {
                        OnWxPay(result);
                    }
                }
            }

            @Override
            public void onFailure(String api, String msg) {

            }
        });
    }

    /**
     * Adds api, ts (epoch milliseconds) and version to the caller's map, which is modified in
     * place. It encrypts a JSON copy of the map into edata, signs the map including edata, and
     * posts every entry plus signature to mApiUrl asynchronously.
     */
    static public void PostData (String api, Map<String, String> data, IResponse callback) {
        OkHttpClient client = new OkHttpClient();
        FormBody.Builder builder = new FormBody.Builder();

        String ts = String.valueOf(new Date().getTime());
        data.put("api", api);
        data.put("ts", ts);
        data.put("version", "1.0.0");
        // Because api, ts and version were just added, the map is non-empty here and edata is
        // added on every call.
        if (data != null && !data.isEmpty()){
            String dataStr = JSON.toJSONString(data);
            String md5key = Encryptor.md5(ts);
            // The 32-character md5 of ts is split in two: characters 0–15 form the first key
            // argument and characters 16–31 the second.
            String edata = Encryptor.encrypt(md5key.substring(0, 16),
                    md5key.substring(16, 32),
                    dataStr);
            data.put("edata", edata);
        }
        // The signature covers every field including edata; it is added after signing, so it is
        // not part of its own input.
        String sign = Encryptor.sign(data);
        for (String key : data.keySet()) {
            builder.add(key, data.get(key));
        }
        builder.add("signature", sign);

        // FORCE_NETWORK skips any HTTP cache, so each call reaches the server.
        Request request = new Request.Builder()
                .cacheControl(CacheControl.FORCE_NETWORK)
                .url(mApiUrl)
                .post(builder.build())
                .build();
        Call call = client.newCall(request);
        // Both callbacks run on an OkHttp worker thread, so IResponse handlers must switch to the
        // UI thread before touching views.
        call.enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException exception) {
                exception.printStackTrace();
                if (callback!=null) {
                    callback.onFailure(api, exception.getMessage());
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    String res = null;
                    if (response.isSuccessful()) {
                        res = response.body().string();
                        Log.i("WebViewActivity", "getOrderResult:" + res);
                        JSONObject resObj = JSON.parseObject(res);
                        // Only bodies that have both code and data count as responses; a body that
                        // parses to null or lacks either key goes to onFailure with the HTTP
                        // message.
                        if (resObj != null && resObj.containsKey("code") && resObj.containsKey("data")) {
                            int code = resObj.getIntValue("code");
                            // time seeds the reply key: when e is true, data is decrypted with
                            // md5(time) split into two 16-character halves, mirroring the request
                            // side.
                            int time = (int) resObj.get("time");
                            boolean e = resObj.getBooleanValue("e");
                            String msg = resObj.getString("msg");
                            String data = null;
                            if (e) {
                                String edata = resObj.getString("data");
                                String md5key = Encryptor.md5(String.valueOf(time));
                                data = Encryptor.decrypt(md5key.substring(0, 16), md5key.substring(16, 32), edata);
                            } else {
                                // Plain data is re-serialized to a JSON string, so callbacks
                                // always receive text.
                                Object obj = resObj.get("data");
                                if (obj != null) {
                                    data = JSON.toJSONString(obj);
                                }
                            }
                            // Missing data is passed on as an empty string, never null.
                            if (data == null) {
                                data = "";
                            }
                            if (callback!=null) {
                                callback.onResponse(api, code, data, msg);
                            }
                        }else{
                            if (callback!=null) {
                                callback.onFailure(api, response.message());
                            }
                        }
                    }else if (callback!=null) {
                        callback.onFailure(api, response.message());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (callback!=null) {
                        callback.onFailure(api, e.getMessage());
                    }
                }finally {

                }
            }
        });
    }

    static public List<String> getPayChannelList () {
        return mPayChannelList;
    }

    /**
     * Does nothing without a stored trade number. On a code-0 reply, state 3 reports 0 and any
     * other state reports 1 with the order's msg; the trade number is then cleared, so a repeated
     * payment callback for the same order returns early.
     */
    static public void OrderQuery() {
        if (TextUtils.isEmpty(GamePay.getOut_trade_no())) {
            return;
        }
        Map<String, String> data = new HashMap<>();
        data.put("out_trade_no", GamePay.getOut_trade_no());
        PostData("user.order_query", data, new IResponse() {
            @Override
            public void onResponse(String api, int code, String result, String msg) {
                if (code == 0) {
                    try {
                        JSONObject order = JSON.parseObject(result);
                        int state = order.getIntValue("state");
                        if (state == 3) {
                            if (mIPayResult != null) {
                                mIPayResult.OnPayResult(0, "success");
                            }
                        } else {
                            if (mIPayResult != null) {
                                mIPayResult.OnPayResult(1, order.getString("msg"));
                            }
                        }
                        Log.i("GamePay", "OrderQuery result:" + result);
                        GamePay.setOut_trade_no("");
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                    }
                }
            }

            @Override
            public void onFailure(String api, String msg) {

            }
        });
    }

    /**
     * Runs on the UI thread because it may start an activity. It stores out_trade_no from the
     * order info. Type "h5" opens H5PayActivity visibly (hide=false) with the url, and any other
     * or missing type passes the raw order info to b_2.b.
     */
    static public void OnWxPay (String order_info) {
        if (TextUtils.isEmpty(order_info)) {
            return;
        }
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                JSONObject orderInfo = JSON.parseObject(order_info);
                if (orderInfo != null) {
                    String payType = orderInfo.getString("type");
                    GamePay.setOut_trade_no(orderInfo.getString("out_trade_no"));
                    if (payType != null) {
                        if (TextUtils.equals(payType, "h5")) {
                            String payurl = orderInfo.getString("url");
                            Intent intent = new Intent(mActivity, H5PayActivity.class);
                            intent.putExtra("url", payurl);
                            intent.putExtra("hide", false);
                            mActivity.startActivity(intent);
                            return;
                        }
                    }
                }
                b_2.b(order_info);
            }
        });
    }

    static public void OnAliPay (String order_info) {
        if (TextUtils.isEmpty(order_info)) {
            return;
        }
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                JSONObject orderInfo = JSON.parseObject(order_info);
                if (orderInfo != null) {
                    String payType = orderInfo.getString("type");
                    GamePay.setOut_trade_no(orderInfo.getString("out_trade_no"));
                    if (payType != null) {
                        if (TextUtils.equals(payType, "h5")) {
                            String payurl = orderInfo.getString("url");
                            Intent intent = new Intent(mActivity, H5PayActivity.class);
                            intent.putExtra("url", payurl);
                            mActivity.startActivity(intent);
                            return;
                        }else if (TextUtils.equals(payType, "minipg")) {//tiaozhuan小程序
                            try {
                                String api = orderInfo.getString("url");
                                String path = orderInfo.getString("path");
                                // The inner query is encoded as a whole. With pre_order=P1 and
                                // api=A it becomes pre_order%3DP1%26api%3DA, so its '=' and '&' do
                                // not split the outer query.
                                String query = URLEncoder.encode("pre_order=" + orderInfo.getString("pre_order")
                                + "&api=" + api,"UTF-8");
                                String url = "alipays://platformapi/startapp?appId=" + orderInfo.getString("appId")
                                        + "&page=" + path + "&query=" + query;
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                mActivity.startActivity(intent);
                            } catch (UnsupportedEncodingException e) {
                            }
                            return;
                        } else if (TextUtils.equals(payType, "ser")) {
                            try {
                                String url = "alipays://platformapi/startapp?appId=20000067&url=";
                                url = url + URLEncoder.encode(orderInfo.getString("url")
                                        + "&redirect_uri=" + orderInfo.getString("redirect_uri"), "UTF-8");
                                Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                                // The browsable category plus null component and selector means
                                // only activities that accept browsable VIEW intents can receive
                                // it, not a component named inside the URI.
                                intent.addCategory("android.intent.category.BROWSABLE");
                                intent.setComponent(null);
                                intent.setSelector(null);
                                mActivity.startActivity(intent);
                            } catch (Exception e) {

                            }
                            return;
                        }
                    }
                }
                b.c.b.a.a.c.a_2.a(order_info, mActivity);
            }
        });
    }

   static public String getOut_trade_no() {
        return mOutTradeNo;
    }

    /**
     * Also called from H5PayActivity when a return-scheme URL carries out_trade_no.
     */
    static public void setOut_trade_no(String out_trade_no) {
        GamePay.mOutTradeNo = out_trade_no;
    }
}
