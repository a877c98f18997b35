package b.c.b.a.a.d;

/**
 * Stand-in for the WeChat pay helper's listener (the WeChat SDK is not part of this project).
 */
public interface a_2 {
    void OnPay(int code, String orderId, String payData, String extra);

    void OnReturn();

    void OnShare(boolean ok);

    void OnLoginListen(String s);
}
