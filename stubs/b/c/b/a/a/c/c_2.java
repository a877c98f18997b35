package b.c.b.a.a.c;

/**
 * Stand-in for the Alipay helper's listener (the Alipay SDK is not part of this project).
 */
public interface c_2 {
    void OnPay(int code, String orderId, String payData, String extra);
}
