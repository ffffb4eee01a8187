/*
 * Checks the popup screen that ScreenUtil.showPopupView opens for each popup kind: native alerts,
 * image banners, web pages, fullscreen pages and image carousels. Each test builds a server-style
 * payload with obj and opens the popup through the game activity with popup. It then clicks views
 * and reads the intents the popup started, whether it is finishing, and the counters and flags the
 * preferences helper stored. Images come from a local PNG file and web pages from the local
 * backend, and loadUntil advances the main looper's clock so that Picasso's delayed results land.
 */
package com.selrifen.v5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.selrifen.v5.commons.ScreenUtil;
import com.selrifen.v5.libs.indicator.CirclePageIndicator;
import com.selrifen.v5.ui.BaseActivity;
import com.squareup.picasso.PicassoProvider;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

public class PopupTest extends SdkTestBase {
    private String image;

    @Before
    public void setUpImage() throws Exception {
        image = localImage();
    }

    /** A banner image as a local file (never the internet), with Picasso's provider started. */
    static String localImage() throws Exception {
        // Picasso takes its context from this provider, so the provider must be set up before any
        // popup loads an image.
        Robolectric.setupContentProvider(PicassoProvider.class);
        File file = File.createTempFile("banner", ".png");
        file.deleteOnExit();
        // A new BufferedImage is all black; only a decodable file is needed.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", file);
        return "file://" + file.getAbsolutePath();
    }

    /** A JSON object from key/value pairs; nested objects are passed as their JSON text, as the server sends them. */
    static String obj(Object... kv) throws Exception {
        JSONObject o = new JSONObject();
        // Keys sit at even indexes with their values after them, so an odd-length list throws
        // ArrayIndexOutOfBoundsException and a non-String key throws ClassCastException.
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        return o.toString();
    }

    private BaseActivity popup(String kind, String json, String actionType) {
        // ScreenUtil starts the popup from the game activity; openStarted builds it from that
        // intent, and idle runs what its setup posted.
        ScreenUtil.showPopupView(game, kind, json, actionType);
        BaseActivity popup = openStarted(game);
        idle();
        return popup;
    }

    private static Intent started(Activity activity) {
        // Robolectric hands out each started intent once and returns null when none is left, so a
        // second call for the same start gives null.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Like waitUntil, but lets the clock run, as Picasso's dispatcher batches its results after a delay. */
    private static void loadUntil(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Runs at most 500 rounds, each sleeping 10 ms of real time and moving the looper clock 50
        // ms, so it gives up after about 5 s real time and 25 s looper time.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    @Test
    public void nativePopupShowsItsTextAndItsButtonsAct() throws Exception {
        // Nested objects go in as JSON text. With ok and cancel both 1 the alert shows both
        // buttons, and with no isNotShowToday key the not-today box stays hidden.
        String json = obj("alertID", "n1", "native", obj("title", "Maintenance", "content", "Back at 10:00",
                "url", "http://127.0.0.1/notice", "button", obj("ok", 1, "cancel", 1)));
        BaseActivity alert = popup("Alert", json, "popup");
        // The native title is shown as the text of the close button.
        assertEquals("Maintenance", ((Button) view(alert, R.id.com_gamota_btnClose)).getText().toString());
        assertEquals("Back at 10:00", ((TextView) view(alert, R.id.tvAlertNativeContent)).getText().toString());
        assertEquals(View.VISIBLE, view(alert, R.id.dialogButtonOK).getVisibility());
        assertEquals(View.VISIBLE, view(alert, R.id.dialogButtonCancel).getVisibility());
        assertEquals(View.GONE, view(alert, R.id.com_gamota_checkbox_show_today).getVisibility());
        view(alert, R.id.dialogButtonOK).performClick();
        // OK opens the payload's url with an ACTION_VIEW intent and then finishes a plain popup.
        Intent link = started(alert);
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("http://127.0.0.1/notice", link.getDataString());
        assertTrue(alert.isFinishing());

        // A check-update alert opens the store link but stays; Cancel closes it.
        BaseActivity update = popup("Alert", json, "check-update");
        view(update, R.id.dialogButtonOK).performClick();
        assertEquals("http://127.0.0.1/notice", started(update).getDataString());
        assertFalse(update.isFinishing());
        view(update, R.id.dialogButtonCancel).performClick();
        assertTrue(update.isFinishing());

        // "ok" other than 1 and a missing "cancel" hide the buttons.
        BaseActivity bare = popup("Alert", obj("native", obj("title", "T", "content", "C", "button", obj("ok", 0))), "popup");
        assertEquals(View.GONE, view(bare, R.id.dialogButtonOK).getVisibility());
        assertEquals(View.GONE, view(bare, R.id.dialogButtonCancel).getVisibility());
        // The title button closes the popup whatever buttons it has.
        view(bare, R.id.com_gamota_btnClose).performClick();
        assertTrue(bare.isFinishing());
    }

    @Test
    public void imagePopupLoadsItsImageAndATapOpensTheLink() throws Exception {
        // openType "link" makes a tap on the banner open openLink, and cancel 1 shows the close
        // button.
        String json = obj("alertID", "i1", "image", obj("url", image, "openType", "link",
                "openLink", "http://127.0.0.1/event", "button", obj("cancel", 1)));
        BaseActivity popup = popup("AlertImage", json, "popup");
        // The progress bar is hidden once the image has loaded, so the popup is checked only after
        // that.
        loadUntil(() -> view(popup, R.id.progressBar).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, view(popup, R.id.com_gamota_btnClose).getVisibility());

        view(popup, R.id.banner).performClick();
        assertEquals("http://127.0.0.1/event", started(popup).getDataString());
        // The tap raises the stored click count for alertID "i1" from 0 to 1.
        assertEquals(1, helper().getClickPopupLimit("i1"));
        assertTrue(popup.isFinishing());
    }

    @Test
    public void imagePopupOpensTheAccountCentreModuleOrStays() throws Exception {
        helper().setFloatButtonInboxStatus(true);
        BaseActivity popup = popup("AlertImage", obj("alertID", "i2", "image", obj("url", image, "openType", "inbox",
                "button", obj("cancel", 0))), "popup");
        // cancel 0 hides the close button.
        assertEquals(View.GONE, view(popup, R.id.com_gamota_btnClose).getVisibility());
        view(popup, R.id.banner).performClick();
        // The account centre intent is read from the game activity, which is where it is started.
        Intent module = started(game);
        assertEquals("UserAbout", module.getStringExtra("fragment"));
        // Image popups send the tab under the extra "tabHostCurentItem"; the slide popup below
        // uses "tabLayoutCurrentItem".
        assertEquals(1, module.getIntExtra("tabHostCurentItem", -1));
        assertTrue(popup.isFinishing());

        // "none" only counts the click; the close button closes.
        BaseActivity none = popup("AlertImage", obj("alertID", "i3", "image", obj("url", image, "openType", "none")), "popup");
        view(none, R.id.banner).performClick();
        assertEquals(1, helper().getClickPopupLimit("i3"));
        assertFalse(none.isFinishing());
        // Nothing was started from the game for openType "none".
        assertNull(started(game));
        view(none, R.id.com_gamota_btnClose).performClick();
        assertTrue(none.isFinishing());
    }

    @Test
    public void webviewPopupLoadsThePageInsideAndCloses() throws Exception {
        // The page URL points at the local backend's port, so the web view never leaves the
        // machine.
        String url = "http://127.0.0.1:" + backend.getPort() + "/news";
        BaseActivity popup = popup("WebViewAlert", obj("alertID", "w1", "webview", obj("title", "News", "url", url,
                "button", obj("cancel", 1))), "popup");
        WebView web = view(popup, R.id.webView);
        // The shadow records the URL the popup asked the web view to load.
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        assertEquals("News", ((Button) view(popup, R.id.btnBack)).getText().toString());
        // "normal" mode: a tapped link stays in the web view.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://127.0.0.1/next"));
        assertNull(started(popup));
        view(popup, R.id.com_gamota_btnClose).performClick();
        assertTrue(popup.isFinishing());
    }

    @Test
    public void fullscreenPopupSendsTappedLinksOutAndCountsThem() throws Exception {
        String url = "http://127.0.0.1:" + backend.getPort() + "/promo";
        BaseActivity popup = popup("FullscreenWebViewAlert", obj("alertID", "f1", "fullscreen", obj("url", url)), "popup");
        WebView web = view(popup, R.id.webView);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        // Here the client returns true and sends the link out as an ACTION_VIEW intent instead,
        // counting the click for "f1".
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://127.0.0.1/shop"));
        assertEquals("http://127.0.0.1/shop", started(popup).getDataString());
        assertEquals(1, helper().getClickPopupLimit("f1"));
        view(popup, R.id.com_gamota_btnClose).performClick();
        assertTrue(popup.isFinishing());
    }

    @Test
    @Config(qualifiers = "w800dp-h480dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void slidePopupShowsACarouselAndItsCentreSlideActs() throws Exception {
        JSONArray list = new JSONArray();
        for (String type : new String[]{"link", "event", "link"}) {
            list.put(new JSONObject(obj("url", image, "openType", type, "openLink", "http://127.0.0.1/" + type)));
        }
        BaseActivity popup = popup("PopupSlide", obj("alertID", "s1", "slide", obj("list", list)), "popup");
        ViewPager pager = view(popup, R.id.com_gamota_pager);
        assertEquals(3, pager.getAdapter().getCount());
        // The pager opens on item 1, the middle of three.
        assertEquals(1, pager.getCurrentItem());
        loadUntil(() -> view(popup, R.id.com_gamota_progress_bar).getVisibility() == View.GONE);

        // The centre page is unmasked and full size; its neighbours are masked and smaller.
        assertEquals(View.GONE, pager.findViewWithTag("bannerMask1").getVisibility());
        assertEquals(View.VISIBLE, pager.findViewWithTag("bannerMask0").getVisibility());
        assertEquals(1f, pager.findViewWithTag("viewParent1").getScaleX(), 0.01f);
        assertTrue(pager.findViewWithTag("viewParent0").getScaleX() < 0.9f);

        // A tap on a side page brings it to the centre, and the indicator follows.
        CirclePageIndicator indicator = view(popup, R.id.com_gamota_indicator);
        assertEquals(Color.WHITE, dot(indicator, 1, 3));
        // This tap moves page 2 to the centre and opens nothing; only a tap on the centre page
        // acts.
        pager.findViewWithTag("viewParent2").performClick();
        idle();
        assertEquals(2, pager.getCurrentItem());
        assertEquals(Color.WHITE, dot(indicator, 2, 3));
        assertTrue(dot(indicator, 1, 3) != Color.WHITE);
        assertEquals(View.GONE, pager.findViewWithTag("bannerMask2").getVisibility());

        // The centre slide is a link, then a module of the account centre.
        pager.findViewWithTag("viewParent2").performClick();
        // Slide 2 is a "link" slide, so its openLink opens with ACTION_VIEW and the popup
        // finishes.
        assertEquals("http://127.0.0.1/link", started(popup).getDataString());
        assertTrue(popup.isFinishing());
        assertEquals(1, helper().getClickPopupLimit("s1"));

        // A second popup with its own alertID starts again on item 1, the "event" slide, and a tap
        // on it opens the account centre module from the game activity.
        BaseActivity second = popup("PopupSlide", obj("alertID", "s2", "slide", obj("list", list)), "popup");
        ((ViewPager) view(second, R.id.com_gamota_pager)).findViewWithTag("viewParent1").performClick();
        Intent module = started(game);
        assertEquals("UserAbout", module.getStringExtra("fragment"));
        assertEquals(1, module.getIntExtra("tabLayoutCurrentItem", -1));
        assertTrue(second.isFinishing());
    }

    /** The colour at the centre of the indicator's dot for page i of n, as the indicator draws it. */
    private static int dot(CirclePageIndicator indicator, int i, int n) {
        // Draws the indicator into an offscreen bitmap of its own size, then reads one pixel from
        // it.
        Bitmap bitmap = Bitmap.createBitmap(indicator.getWidth(), indicator.getHeight(), Bitmap.Config.ARGB_8888);
        indicator.draw(new Canvas(bitmap));
        float step = 16 * indicator.getResources().getDisplayMetrics().density;
        // Dots are taken to be 16 dp apart and centred. At density 1, with width 200 and n = 3,
        // the step is 16, dot 0 is at x = (200 - 32) / 2 = 84, dot 1 at 100 and dot 2 at 116, all
        // read on the middle row.
        return bitmap.getPixel((int) ((indicator.getWidth() - (n - 1) * step) / 2 + i * step), indicator.getHeight() / 2);
    }

    @Test
    public void notTodayIsStoredForEachPopupKind() throws Exception {
        String url = "http://127.0.0.1:" + backend.getPort() + "/p";
        JSONArray list = new JSONArray().put(new JSONObject(obj("url", image, "openType", "link", "openLink", url)));
        // Each row holds the popup kind, the payload key for that kind and its payload.
        String[][] popups = {
                {"Alert", "native", obj("title", "T", "content", "C", "button", obj("ok", 1))},
                {"AlertImage", "image", obj("url", image)},
                {"WebViewAlert", "webview", obj("title", "T", "url", url)},
                {"FullscreenWebViewAlert", "fullscreen", obj("url", url)},
                {"PopupSlide", "slide", obj("list", list)}};
        for (String[] p : popups) {
            // Using the kind as alertID keeps each kind's stored not-today flag separate, and
            // isNotShowToday true shows the checkbox.
            BaseActivity popup = popup(p[0], obj("alertID", p[0], "isNotShowToday", true, p[1], p[2]), "popup");
            CheckBox box = view(popup, R.id.com_gamota_checkbox_show_today);
            assertEquals(p[0], View.VISIBLE, box.getVisibility());
            // Ticking the box alone closes the popup and stores the flag.
            box.setChecked(true);
            assertTrue(p[0], popup.isFinishing());
            assertTrue(p[0], helper().getIsNotShowToday(p[0]));
            // The stored time is in seconds and must lie after the current second.
            assertTrue(p[0], helper().getTimeNotShowToday(p[0]) > System.currentTimeMillis() / 1000);
        }
    }

    @Test
    public void popupSizeSizesTheWindowWithinTheScreen() throws Exception {
        // A 300 by 200 size that fits the screen is applied to the window unchanged; the image url
        // is empty because only the size is checked.
        WindowManager.LayoutParams fits = popup("AlertImage", obj("image", obj("url", ""),
                "popupSize", obj("width", 300, "height", 200)), "popup").getWindow().getAttributes();
        assertEquals(300, fits.width);
        assertEquals(200, fits.height);

        // A width of 5000 is larger than the screen, and then the window takes the full screen
        // size in both directions, even the height of 200 that would have fit.
        BaseActivity tooBig = popup("FullscreenWebViewAlert", obj("fullscreen", obj("url", "about:blank"),
                "popupSize", obj("width", 5000, "height", 200)), "popup");
        android.util.DisplayMetrics screen = tooBig.getResources().getDisplayMetrics();
        assertEquals(screen.widthPixels, tooBig.getWindow().getAttributes().width);
        assertEquals(screen.heightPixels, tooBig.getWindow().getAttributes().height);
    }

    private boolean closesOnBack(String kind, String json, String actionType) {
        // Opens the popup and presses back once; the result is whether that back press finished
        // it.
        BaseActivity popup = popup(kind, json, actionType);
        popup.onBackPressed();
        return popup.isFinishing();
    }

    @Test
    public void backPressFollowsThePayloadsButtons() throws Exception {
        // Native: stays only when both ok and cancel are 0; a check-update alert closes only with a "cancel" key.
        assertFalse(closesOnBack("Alert", obj("native", obj("title", "T", "content", "C", "button", obj("ok", 0, "cancel", 0))), "popup"));
        assertTrue(closesOnBack("Alert", obj("native", obj("title", "T", "content", "C", "button", obj("ok", 1, "cancel", 0))), "popup"));
        // A missing cancel key counts as not 0, so this plain alert closes.
        assertTrue(closesOnBack("Alert", obj("native", obj("title", "T", "content", "C", "button", obj("ok", 0))), "popup"));
        assertTrue(closesOnBack("Alert", obj("native", obj("title", "T", "content", "C", "button", obj("ok", 1, "cancel", 0))), "check-update"));
        assertFalse(closesOnBack("Alert", obj("native", obj("title", "T", "content", "C", "button", obj("ok", 1))), "check-update"));
        // Image: stays only when cancel is 0.
        assertFalse(closesOnBack("AlertImage", obj("image", obj("button", obj("cancel", 0))), "popup"));
        assertTrue(closesOnBack("AlertImage", obj("image", obj("button", obj("ok", 1))), "popup"));
        // Webview: closes only when cancel is 1.
        assertTrue(closesOnBack("WebViewAlert", obj("webview", obj("title", "T", "url", "about:blank", "button", obj("cancel", 1))), "popup"));
        assertFalse(closesOnBack("WebViewAlert", obj("webview", obj("title", "T", "url", "about:blank", "button", obj("ok", 1))), "popup"));
        // Fullscreen and slide always close.
        assertTrue(closesOnBack("FullscreenWebViewAlert", obj("fullscreen", obj("url", "about:blank")), "popup"));
        // A slide popup with an empty list still closes on back.
        assertTrue(closesOnBack("PopupSlide", obj("slide", obj("list", new JSONArray())), "popup"));
    }
}
