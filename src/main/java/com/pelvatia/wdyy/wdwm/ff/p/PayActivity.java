package com.pelvatia.wdyy.wdwm.ff.p;

import android.app.Activity;

import com.pelvatia.wdyy.wdwm.ff.p.DataStruct.GoodsItem;

/**
 * Base of the pay pages: holds the goods being bought; a subclass builds its page in Init().
 */
public class PayActivity extends Activity {
    /**
     * Static and shared by every pay page, so SetGoodsItem must run before a page is created. A
     * page created without it sees the last goods set.
     */
    public static GoodsItem mGoodsItem;

    /**
     * Overwrites the goods for all pay pages, including one already open.
     */
    public static void SetGoodsItem(GoodsItem item) {
        mGoodsItem = item;
    }

    public void Init() {
    }
}
