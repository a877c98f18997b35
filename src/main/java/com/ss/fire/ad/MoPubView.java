/*
 * A FrameLayout that only keeps the context it was built with and publishes a fixed adapter
 * factory class name.
 */
package com.ss.fire.ad;

import android.content.Context;
import android.widget.FrameLayout;

public class MoPubView extends FrameLayout {
    public static final String CUSTOM_EVENT_BANNER_ADAPTER_FACTORY = "com.mopub.mobileads.factories.CustomEventBannerAdapterFactory";
    public Context mContext;

    public MoPubView(Context context) {
        super(context, null);
        mContext = context;
    }
}
