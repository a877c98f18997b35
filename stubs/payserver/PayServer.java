package payserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.ss.fire.utils.Encryptor;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the pay server (a billing service, not part of this project): a small HTTP server
 * on the loopback port of the manifest's api_url. It checks each form post's signature and
 * answers {code, time, e, msg, data}; order answers are encrypted with the md5(time) halves.
 * Orders stay unpaid (state 1) unless a test's own call to markPaid says paid (state 3).
 */
public class PayServer {
    public static final String GOODS_FILE = "stubs/payserver/goods.json";
    public static final int STATE_UNPAID = 1;
    public static final int STATE_PAID = 3;

    private final HttpServer mServer;
    private final String mBaseUrl;
    private final JSONObject mConfig;
    private final Map<String, Integer> mOrders = new ConcurrentHashMap<>();
    private final AtomicInteger mOrderCount = new AtomicInteger();

    private PayServer(URI api) throws IOException {
        mBaseUrl = "http://" + api.getHost() + ":" + api.getPort();
        mConfig = JSON.parseObject(new String(Files.readAllBytes(Paths.get(GOODS_FILE)), StandardCharsets.UTF_8));
        mServer = HttpServer.create(new InetSocketAddress(api.getHost(), api.getPort()), 0);
        mServer.createContext(api.getPath(), this::handle);
        mServer.start();
    }

    public static PayServer start(String apiUrl) throws IOException {
        return new PayServer(URI.create(apiUrl));
    }

    public void stop() {
        mServer.stop(0);
    }

    public void markPaid(String outTradeNo) {
        mOrders.put(outTradeNo, STATE_PAID);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        String signature = form.remove("signature");
        JSONObject answer;
        if (!Encryptor.sign(form).equals(signature)) {
            answer = answer(1, "bad signature", "", false);
        } else {
            answer = answer(form);
        }
        byte[] out = answer.toJSONString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private JSONObject answer(Map<String, String> form) {
        String api = String.valueOf(form.get("api"));
        if (api.equals("cfg.goods_pay_config")) {
            return answer(0, "", mConfig, false);
        }
        if (api.equals("user.create_order")) {
            String channel = form.get("pay_channel");
            JSONObject goods = null;
            for (Object item : mConfig.getJSONArray("goods_item")) {
                if (((JSONObject) item).getString("goods_id").equals(form.get("goods_id"))) {
                    goods = (JSONObject) item;
                }
            }
            if (goods == null || !mConfig.getJSONArray("pay_channel").contains(channel)) {
                return answer(2, "unknown goods or pay channel", "", false);
            }
            String outTradeNo = "NT" + System.currentTimeMillis() + mOrderCount.incrementAndGet();
            mOrders.put(outTradeNo, STATE_UNPAID);
            JSONObject order = new JSONObject();
            order.put("type", "app");
            order.put("out_trade_no", outTradeNo);
            order.put("goods_id", goods.getString("goods_id"));
            order.put("money", goods.get("money"));
            order.put("pay_channel", channel);
            order.put("url", mBaseUrl + "/h5pay?out_trade_no=" + outTradeNo);
            return answer(0, "", order, true);
        }
        if (api.equals("user.order_query")) {
            Integer state = mOrders.get(form.get("out_trade_no"));
            if (state == null) {
                return answer(3, "unknown order", "", false);
            }
            JSONObject order = new JSONObject();
            order.put("out_trade_no", form.get("out_trade_no"));
            order.put("state", state);
            order.put("msg", state == STATE_PAID ? "paid" : "not paid");
            return answer(0, "", order, true);
        }
        return answer(4, "unknown api " + api, "", false);
    }

    private static JSONObject answer(int code, String msg, Object data, boolean encrypt) {
        int time = (int) (System.currentTimeMillis() / 1000);
        JSONObject answer = new JSONObject();
        answer.put("code", code);
        answer.put("time", time);
        answer.put("e", encrypt);
        answer.put("msg", msg);
        if (encrypt) {
            String key = Encryptor.md5(String.valueOf(time));
            answer.put("data", Encryptor.encrypt(key.substring(0, 16), key.substring(16, 32), JSON.toJSONString(data)));
        } else {
            answer.put("data", data);
        }
        return answer;
    }
}
