/*
 * Tests UnityPlayerActivity's layout work: the player command line taken from the "unity" intent
 * extra, dp-to-pixel conversion, and three ways of placing a 60 dp banner area around the player
 * view (layered layouts, a container holding the player, and an express container over the
 * content). Sizes are compared with the display's real metrics and with 60 dp converted using the
 * system density.
 */
package com.talretix.unitybridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.pelvatia.wdyy.wdwm.ff.R;
import com.ss.fire.ad.MoPubView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UnityPlayerActivityTest {
    /**
     * Each test gets a new instance, so each one launches its own activity with "-force-gles" as
     * the extra.
     */
    private final UnityPlayerActivity activity = Robolectric.buildActivity(UnityPlayerActivity.class,
            new Intent().putExtra("unity", "-force-gles")).setup().get();
    private final View content = activity.findViewById(android.R.id.content);
    /**
     * The expected banner height is 60 dp times the density, rounded: 60 px at density 1, and
     * 157.5 rounded to 158 at density 2.625.
     */
    private final int bannerPx = Math.round(60 * Resources.getSystem().getDisplayMetrics().density);
    private final DisplayMetrics display = new DisplayMetrics();

    {
        // Fields and initialiser blocks run in textual order, so this block must stay below the
        // activity field it reads.
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(display);
    }

    @Test
    public void hostsThePlayerWithTheCommandLineAndAddsBannerLayers() {
        assertEquals("-force-gles", activity.getIntent().getStringExtra("unity"));
        assertSame(content, activity.unityPlayer.getParent());
        assertEquals(bannerPx, activity.dpToPx(60));
        // addBannerLayers puts rootLayout into the content view and bannerContainer inside
        // middleLayout.
        activity.addBannerLayers();
        assertSame(content, activity.rootLayout.getParent());
        assertSame(activity.middleLayout, activity.bannerContainer.getParent());
        activity.inflateBanner();
        // After inflateBanner, the view with the banner container id is found inside the player's
        // view tree.
        assertNotNull(activity.unityPlayer.findViewById(R.id.activity_banner_container));
        assertSame(activity, new MoPubView(activity).mContext);
    }

    @Test
    public void bannerContainerTakesThePlayerBelowItsBanner() {
        activity.setupBannerContainer();
        // setupBannerContainer moves the player into bannerContainer, which is as wide as the real
        // display and as tall as the banner.
        assertSame(activity.bannerContainer, activity.unityPlayer.getParent());
        assertEquals(display.widthPixels, activity.bannerContainer.getLayoutParams().width);
        assertEquals(bannerPx, activity.bannerContainer.getLayoutParams().height);
    }

    @Test
    public void expressContainerShowsAGreyPlaceholderOverTheContent() {
        activity.setupExpressContainer();
        assertSame(content, activity.bannerContainer.getParent());
        View placeHolder = activity.bannerContainer.findViewById(R.id.activity_banner_container);
        // The placeholder is the view with the banner id; it is coloured with bannercolorGray and
        // holds one child.
        assertEquals(activity.getColor(R.color.bannercolorGray), ((ColorDrawable) placeHolder.getBackground()).getColor());
        assertEquals(1, ((ViewGroup) placeHolder).getChildCount());
        assertEquals(display.widthPixels, activity.unityPlayer.getLayoutParams().width);
        // The player keeps the full width but gives up the banner's height, for example 1920 - 158
        // = 1762 px on a 1920 px display at density 2.625.
        assertEquals(display.heightPixels - bannerPx, activity.unityPlayer.getLayoutParams().height);
    }
}
