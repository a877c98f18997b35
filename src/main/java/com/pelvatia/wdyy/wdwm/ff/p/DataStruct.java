package com.pelvatia.wdyy.wdwm.ff.p;

/**
 * Data shapes the pay server answers with.
 */
public class DataStruct {
    /**
     * One goods entry from the pay server; the pay page shows money as the price and show_money
     * struck through beside it.
     */
    public static class GoodsItem {
        public String goods_id;
        public String name;
        public String desc;
        public boolean new_user_tag;
        public float money;
        public float show_money;
    }
}
