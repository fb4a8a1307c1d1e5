package jp.co.lorvevio.android.rakugaki.billing;

/**
 * 商品IDと検証用文字列を持つ値オブジェクト。
 *
 */
public class PurchaseInfoValue {

    /** 商品ID */
    private String mProductId;
    
    /** 検証用文字列 */
    private String mOrderId;
    
    /**
     * 値を受け取るコンストラクタ。
     * @param productId 商品ID
     * @param orderId   検証用文字列
     */
    public PurchaseInfoValue(String productId, String orderId) {
        // Both values are stored as given, and null is not rejected.
        mProductId = productId;
        mOrderId = orderId;
    }
    
    /**
     * productIdの値を返す。
     * @return productId
     */
    public String getProductId() {
        return mProductId;
    }

    /**
     * orderIdの値を返す。
     * @return orderId
     */
    public String getOrderId() {
        return mOrderId;
    }
}
