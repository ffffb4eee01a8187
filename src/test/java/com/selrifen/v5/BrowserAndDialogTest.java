/*
 * Opens the SDK browser, the alert, storage and loading screens, and an image popup through
 * ScreenUtil. It then checks their views, what their buttons start, and whether they finish.
 * opened() follows each start with idle() before any view is read. The last test points the
 * popup's rating flow at the backend's gift endpoint and reads the answer back from a debug toast.
 */
package com.selrifen.v5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.play.core.review.testing.FakeReviewManager;
import com.selrifen.v5.commons.GamotaPreferencesHelper;
import com.selrifen.v5.commons.ScreenUtil;
import com.selrifen.v5.commons.Util;
import com.selrifen.v5.libs.eventbus.EventBus;
import com.selrifen.v5.ui.BaseActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

public class BrowserAndDialogTest extends SdkTestBase {

    private BaseActivity opened() {
        BaseActivity activity = openStarted(game);
        idle();
        return activity;
    }

    /**
     * Reads a TextView's text by id; a view of another type fails the cast.
     */
    private static String text(BaseActivity activity, int id) {
        return ((TextView) view(activity, id)).getText().toString();
    }

    @Test
    public void browserLoadsThePageAndItsButtonsAct() {
        String url = "http://127.0.0.1:" + backend.getPort() + "/help";
        // With false as the last argument the close button stays hidden, while doShowBrowser below
        // shows it. The title goes on the back button.
        ScreenUtil.showBrowserView(game, url, "Help", false);
        BaseActivity browser = opened();
        WebView web = view(browser, R.id.webView);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        assertEquals("Help", text(browser, R.id.btnBack));
        assertEquals(View.GONE, view(browser, R.id.com_gamota_button_close).getVisibility());

        ProgressBar progress = view(browser, R.id.progressBar);
        // The test calls the client's page-start and page-finish callbacks by hand, since
        // Robolectric's WebView loads nothing. The progress bar follows them.
        shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
        assertEquals(View.VISIBLE, progress.getVisibility());
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        assertEquals(View.GONE, progress.getVisibility());

        // A followed link stays inside; back and forward walk the history, refresh reloads.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url + "/faq"));
        // The history is seeded by hand so back and forward have entries. Back lands on the help
        // page and forward returns to faq.
        shadowOf(web).pushEntryToHistory(url);
        shadowOf(web).pushEntryToHistory(url + "/faq");
        view(browser, R.id.com_gamota_button_goback).performClick();
        assertEquals(url, web.getUrl());
        view(browser, R.id.com_gamota_button_forward).performClick();
        assertEquals(url + "/faq", web.getUrl());
        view(browser, R.id.com_gamota_button_refresh).performClick();
        // Refresh reloads the current page exactly once.
        assertEquals(1, shadowOf(web).getReloadInvocations());

        // The open button passes the current URL to an outside viewer with ACTION_VIEW and leaves
        // the browser open.
        view(browser, R.id.com_gamota_button_open).performClick();
        Intent outside = shadowOf(browser).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals(url, outside.getDataString());
        assertFalse(browser.isFinishing());
    }

    @Test
    public void doShowBrowserCanAlwaysBeClosed() {
        ScreenUtil.doShowBrowser(game, "http://127.0.0.1:" + backend.getPort() + "/news", "News");
        BaseActivity browser = opened();
        assertEquals(View.VISIBLE, view(browser, R.id.com_gamota_button_close).getVisibility());
        view(browser, R.id.com_gamota_button_close).performClick();
        assertTrue(browser.isFinishing());
    }

    @Test
    public void alertDialogShowsItsTextAndOkCloses() {
        ScreenUtil.alertDialogView(game, "Notice", "Your progress is saved");
        BaseActivity dialog = opened();
        assertEquals("Notice", text(dialog, R.id.com_gamota_alert_dialog_title));
        assertEquals("Your progress is saved", text(dialog, R.id.tvAlertNativeContent));
        // This alert has only its OK button; cancel is hidden.
        assertEquals(View.GONE, view(dialog, R.id.dialogButtonCancel).getVisibility());
        view(dialog, R.id.dialogButtonOK).performClick();
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void storageDialogOpensTheStorageSettings() {
        ScreenUtil.showStorageDialog(game, "Storage is full", "Free some space");
        BaseActivity dialog = opened();
        assertEquals("Storage is full", text(dialog, R.id.com_gamota_alert_dialog_title));
        assertEquals("Free some space", text(dialog, R.id.com_gamota_alert_dialog_message));
        // OK opens the internal storage settings but keeps the dialog, which only cancel closes.
        view(dialog, R.id.com_gamota_alert_dialog_ok).performClick();
        assertEquals(Settings.ACTION_INTERNAL_STORAGE_SETTINGS, shadowOf(dialog).getNextStartedActivity().getAction());
        assertFalse(dialog.isFinishing());
        view(dialog, R.id.com_gamota_alert_dialog_cancel).performClick();
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void loadingIgnoresBackAndClosesWhenTold() {
        ScreenUtil.showLoadingView(game);
        BaseActivity loading = opened();
        // The loading window is 200 dp square, converted to pixels with the same helper.
        int side = Util.convertDPToPixels(loading, 200);
        assertEquals(side, loading.getWindow().getAttributes().width);
        assertEquals(side, loading.getWindow().getAttributes().height);
        // Back is ignored. Only the CloseLoadingFragment event posted on the EventBus closes the
        // screen, and the check right after the post sees it finishing.
        loading.onBackPressed();
        assertFalse(loading.isFinishing());
        EventBus.getDefault().post(true, "CloseLoadingFragment");
        assertTrue(loading.isFinishing());
    }

    @Test
    public void ratingFromAnImagePopupClaimsTheGift() throws Exception {
        JSONObject login = logIn("rater01", "secret1");
        // Debug mode makes the SDK toast the gift server's answer, which the test parses below.
        GamotaPreferencesHelper.getInstance().init(game).setIsDebugMode(true);
        // Play's side is absent: the review library's own fake answers the flow.
        Field review = SelriFen.class.getDeclaredField("reviewManager");
        review.setAccessible(true);
        review.set(SelriFen.getInstance(), new FakeReviewManager(game));

        String gift = "http://127.0.0.1:" + backend.getPort() + "/sdk/rating-gift";
        // The image popup's openType rate makes a banner tap run the review and then request the
        // gift from openLink.
        ScreenUtil.showPopupView(game, "AlertImage", PopupTest.obj("image",
                PopupTest.obj("url", PopupTest.localImage(), "openType", "rate", "openLink", gift)), "popup");
        BaseActivity popup = opened();
        // The tap finishes the popup at once, and the rating callback and gift answer follow
        // later.
        view(popup, R.id.banner).performClick();
        assertTrue(popup.isFinishing());
        waitUntil(() -> calls.contains("onRatingSuccess"));
        // DebugMode shows the stand-in's answer to GET url?token=...
        waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("onRatingSuccessRespone"));
        // The toast text is a label, a colon and a space, then the JSON. Splitting at the first ":
        // " into at most two parts keeps any colons inside the JSON intact.
        JSONObject answer = new JSONObject(ShadowToast.getTextOfLatestToast().split(": ", 2)[1]);
        assertEquals(0, answer.getInt("errorCode"));
        // The answer carries the user id the login returned, so the gift request went out for this
        // player.
        assertEquals(login.getString("user_id"), answer.getJSONObject("data").getString("user_id"));
    }
}
