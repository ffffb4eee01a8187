package com.selrifen.v5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.selrifen.v5.commons.GamotaPreferencesHelper;
import com.selrifen.v5.commons.ScreenUtil;
import com.selrifen.v5.commons.Util;
import com.selrifen.v5.network.NetworkOperator;
import com.selrifen.v5.ui.BaseActivity;
import com.selrifen.v5.ui.screen.InboxEntryScreen;
import com.selrifen.v5.ui.screen.InfomationScreen;
import com.selrifen.v5.ui.screen.UserScreen;
import com.selrifen.v5.ui.screen.UserSupportScreen;
import com.selrifen.v5.ui.screen.WebviewScreen;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * The account centre (its tabs, inbox badge, logout) and the support panel, opened through
 * ScreenUtil as a game opens them.
 */
@Config(shadows = {UserCentreTest.AndroidTabHost.class, UserCentreTest.AndroidTabSpec.class})
public class UserCentreTest extends SdkTestBase {

    /** Empty shadows: Android's own TabHost code switches the tabs, as on a device. */
    @Implements(TabHost.class)
    public static class AndroidTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class AndroidTabSpec {
    }

    private static Fragment tab(BaseActivity centre, String tag) {
        UserScreen user = (UserScreen) centre.getSupportFragmentManager().findFragmentById(R.id.com_gamota_container);
        Fragment fragment = user.getFragmentManager().findFragmentByTag(tag);
        return fragment != null && fragment.isAdded() && !fragment.isDetached() ? fragment : null;
    }

    @Test
    public void centreShowsFlaggedTabsAndInboxBadge() throws Exception {
        logIn("player11", "secret11");
        String apiKey = Util.getApiKey(prefs(), game);
        backend.postInbox(apiKey, "Welcome", "Hello");
        backend.postInbox(apiKey, "Gift", "A gift for you");
        helper().setFloatButtonInboxStatus(true);
        helper().setFloatButtonSupportStatus(true);
        helper().setFloatButtonInviteCodeStatus(true);
        helper().setFloatButtonICLink("http://127.0.0.1:" + backend.getPort() + "/invite");
        helper().setProfileUrl("http://127.0.0.1:" + backend.getPort() + "/profile");

        ScreenUtil.showUserView(game, 0, 0);
        BaseActivity centre = openStarted(game);
        TextView badge = view(centre, R.id.com_gamota_noti_inbox_unread);
        waitUntil(() -> badge.getVisibility() == View.VISIBLE);
        assertEquals("2", badge.getText().toString());
        assertTrue(tab(centre, "user_info") instanceof WebviewScreen);
        assertEquals(View.VISIBLE, view(centre, R.id.com_gamota_view_button_inbox).getVisibility());
        assertEquals(View.GONE, view(centre, R.id.com_gamota_view_button_news).getVisibility());
        assertEquals(View.VISIBLE, view(centre, R.id.com_gamota_view_button_ic).getVisibility());
        // Support needs the game's role as well as its flag.
        assertEquals(View.GONE, view(centre, R.id.com_gamota_view_button_support).getVisibility());

        // The inbox tab lists the messages; opening the unread one marks it read and the badge follows.
        view(centre, R.id.btnInbox).performClick();
        idle();
        assertTrue(tab(centre, "inbox") instanceof InboxEntryScreen);
        ListView list = view(centre, R.id.com_gamota_list_inbox);
        waitUntil(() -> list.getCount() == 2);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals("Gift", ((TextView) view(centre, R.id.com_gamota_text_inbox_title)).getText().toString());
        waitUntil(() -> badge.getText().toString().equals("1"));
        view(centre, R.id.com_gamota_button_inbox_delete).performClick();
        waitUntil(() -> list.getCount() == 1);
        assertEquals(View.GONE, view(centre, R.id.com_gamota_layout_inbox_detail).getVisibility());

        view(centre, R.id.btnTabInviteCode).performClick();
        idle();
        assertTrue(tab(centre, "invite_code") instanceof WebviewScreen);
        assertTrue(tab(centre, "inbox") == null);
    }

    @Test
    public void moduleViewOpensTheTabDefineUtilNames() throws Exception {
        GamotaPreferencesHelper helper = helper();
        ScreenUtil.showModuleView(game, "inbox", helper);
        assertEquals(0, shadowOf(game).getNextStartedActivity().getIntExtra("tabHostCurentItem", -1));
        ScreenUtil.showModuleView(game, "support", helper);
        assertEquals(0, shadowOf(game).getNextStartedActivity().getIntExtra("tabHostCurentItem", -1));

        // News shows for the news flag alone, and index 2 opens it; only that tab's page is attached.
        helper.setFloatButtonNewsStatus(true);
        ScreenUtil.showModuleView(game, "news", helper);
        BaseActivity news = openStarted(game);
        idle();
        assertTrue(tab(news, "infomation") instanceof InfomationScreen);
        assertNull(tab(news, "user_info"));
        assertNull(tab(news, "support"));

        helper.setFloatButtonEventStatus(true);
        helper.setFloatButtonEventLink("http://127.0.0.1:" + backend.getPort() + "/event");
        ScreenUtil.showModuleView(game, "event", helper);
        BaseActivity centre = openStarted(game);
        assertEquals(2, centre.getIntent().getIntExtra("tabHostCurentItem", -1));
        assertEquals(1, centre.getIntent().getIntExtra("tabLayoutCurrentItem", -1));
        idle();
        assertTrue(tab(centre, "infomation") instanceof InfomationScreen);
        assertEquals(1, ((TabLayout) view(centre, R.id.com_gamota_tab_infomation)).getSelectedTabPosition());
        // Back press leaves the account centre only from tabs 0, 1 and 5.
        centre.onBackPressed();
        assertFalse(centre.isFinishing());

        helper.setFloatButtonInboxStatus(true);
        ScreenUtil.showModuleView(game, "inbox", helper);
        BaseActivity inbox = openStarted(game);
        assertEquals(1, inbox.getIntent().getIntExtra("tabHostCurentItem", -1));
        inbox.onBackPressed();
        assertTrue(inbox.isFinishing());
    }

    @Test
    public void logoutEndsTheSessionAndClosesAccountScreens() throws Exception {
        logIn("player12", "secret12");
        String token = prefs().getString("accessToken", "");
        ScreenUtil.showAccountLinkDialog(game, true);
        BaseActivity link = openStarted(game);
        ScreenUtil.showUserView(game, 0, 0);
        BaseActivity centre = openStarted(game);

        view(centre, R.id.btnLogout).performClick();
        idle();
        assertTrue(calls.contains("onLogout"));
        assertFalse(prefs().getBoolean("isLogin", true));
        assertTrue(centre.isFinishing());
        assertTrue(link.isFinishing());
        waitUntil(() -> {
            try {
                return await(cb -> NetworkOperator.getInstance().init(game).getUserInfo(token, cb)).getInt("error_code") == 401;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void supportPanelOpensChatTicketAndHotline() throws Exception {
        logIn("player13", "secret13");
        GamotaPreferencesHelper helper = helper();
        helper.setFloatButtonSupportLink("https://support.example/help");
        helper.setSupportPhone("19001234");
        helper.setSupportBrowser("webview");
        helper.setGmoDeviceId("device-13");
        String query = "?api_key=" + prefs().getString("apiKey", "") + "&access_token=" + prefs().getString("accessToken", "")
                + "&role_id=00000&role_name=00000&server_id=00000&server_name=00000&device_id=device-13&lang=en";

        ScreenUtil.showPopupView(game, "SupportPayment", null, null);
        BaseActivity support = openStarted(game);
        view(support, R.id.com_gamota_layout_messenger).performClick();
        Intent chat = shadowOf(game).getNextStartedActivity();
        assertEquals("BrowserFragment", chat.getStringExtra("fragment"));
        assertEquals("https://support.example/help/history" + query, chat.getStringExtra("url"));

        helper.setSupportBrowser("outside");
        view(support, R.id.com_gamota_layout_ticket).performClick();
        Intent ticket = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, ticket.getAction());
        assertEquals("https://support.example/help" + query, ticket.getDataString());

        view(support, R.id.com_gamota_layout_calling).performClick();
        Intent dial = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:19001234", dial.getDataString());

        // In the account centre the support tab shows once the game has set its role.
        helper.setFloatButtonSupportStatus(true);
        SelriFen.getInstance().setRole("r1", "Hero", "s1", "Server 1");
        ScreenUtil.showModuleView(game, "support", helper);
        BaseActivity centre = openStarted(game);
        idle();
        assertEquals(View.VISIBLE, view(centre, R.id.com_gamota_view_button_support).getVisibility());
        assertTrue(tab(centre, "support") instanceof UserSupportScreen);
        assertNull(tab(centre, "user_info"));
    }
}
