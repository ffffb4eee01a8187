/*
 * Shows a draggable support button in its own application-panel window above the activity, which
 * snaps to the nearer side edge when released and opens the user view on a short tap. The
 * constructor gets the preference, network and analytics helpers, then calls doInit. doInit
 * inflates the button layout, wraps it in a FloatingActionButton, adds that to the WindowManager
 * and installs the touch listener. The touch handler and the edge-snapping methods share the
 * drag-start fields and the window layout params. They work only after doInit has set
 * floatingButton, and cleanResources or removeAllViews take the window off the screen again.
 */
package com.selrifen.v5.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.selrifen.v5.R;
import com.selrifen.v5.commons.GamotaPreferencesHelper;
import com.selrifen.v5.commons.ScreenUtil;
import com.selrifen.v5.commons.SpamClick;
import com.selrifen.v5.commons.Util;
import com.pddstudio.preferences.encrypted.EncryptedPreferences;
import com.selrifen.v5.libs.eventbus.EventBus;
import com.squareup.picasso.Picasso;
import com.selrifen.v5.network.NetworkOperator;
import com.selrifen.v5.tracking.Tracking;
import com.google.firebase.analytics.FirebaseAnalytics;

public final class FloatingButtonSupport extends FrameLayout {

    private ImageView ivButton;
    private View ivFloating;
    private int screenW;

    /**
     * Mirrors the last requested visibility of the inflated button content; the panel window
     * itself stays added while hidden.
     */
    private boolean isHideFloatingButton = false;
    private Handler handler = new Handler();
    private boolean useSmallSize = false;

    /**
     * Time of the last accepted tap, on the SystemClock.elapsedRealtime clock, used by
     * floatHeadClick to drop repeat taps.
     */
    private long mLastClickTime = 0;

    /**
     * Raw finger position and window offset captured on ACTION_DOWN; every later move and the
     * release are measured against them.
     */
    private int x_init_cord, y_init_cord, x_init_margin, y_init_margin;
    /**
     * Starting window offset from the top-left corner, because the gravity is TOP | START.
     */
    private int xDefault = 0, yDefault = 300;
    private WindowManager.LayoutParams lpWindowManager;
    private WindowManager windowManager;

    private Point szWindow = new Point();

    private View mContentView;

    private Activity mActivity;
    private SpamClick spamClick = new SpamClick();

    private boolean isLeft = true;

    private FirebaseAnalytics mFirebaseAnalytics;
    private GamotaPreferencesHelper preferenceHelper;
    private EncryptedPreferences encryptedPreferences;
    private NetworkOperator networkOperator;

    /**
     * Alpha of the inflated layout before any configured opacity is applied; a drag or a tap
     * restores the button to this value.
     */
    private float alpha;

    private int totalInboxUnread = 0;
    private TextView notiInboxUnread;

    private Handler minimizeHandler = new Handler();
    private FloatingActionButton floatingButton;
    private Display display;
    private final DisplayMetrics metrics = new DisplayMetrics();

    /**
     * Tucks the window partly off-screen on the side it last snapped to. On the left, x = -60
     * hides 60 px of the button. On the right, x = real width - 60 leaves only 60 px on screen, so
     * 1080 - 60 = 1020. It runs only 4000 ms after minimizeFloatingButton posts it, and
     * ACTION_DOWN cancels it.
     */
    private Runnable minimizeRunnable = new Runnable() {
        @Override
        public void run() {
            if (isLeft) {
                lpWindowManager.x = -60;
            } else {
                display.getRealMetrics(metrics);
                lpWindowManager.x = metrics.widthPixels - 60;
            }
            windowManager.updateViewLayout(floatingButton, lpWindowManager);
        }
    };

    /**
     * Dims the button to the opacity stored in preferences, which must parse as a float. An empty
     * setting leaves the current alpha unchanged.
     */
    private Runnable alphaOnRelease = new Runnable() {
        @Override
        public void run() {
            if (floatingButton !=  null) {
                if (!TextUtils.isEmpty(preferenceHelper.getFloatSDKOpacity())) {
                    ViewCompat.setAlpha(ivFloating, Float.parseFloat(preferenceHelper.getFloatSDKOpacity()));
                }
            }
        }
    };
    public FloatingButtonSupport(Activity context, boolean isHideFloatingButton, boolean isSmallButton) {
        super(context);
        this.useSmallSize = isSmallButton;
        mActivity = context;
        Context mContext = getContext();

        // Helpers are set up before doInit, because doInit reads the icon URL from
        // preferenceHelper.
        preferenceHelper = GamotaPreferencesHelper.getInstance().init(mContext);

        encryptedPreferences = new EncryptedPreferences.Builder(mContext).withEncryptionPassword("ENCRYPTION_PASSWORD_PLACEHOLDER").build();

        networkOperator = NetworkOperator.getInstance().init(mContext);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);

        preferenceHelper.clearSDKButtonMessageId();

        // Subscribes this view to the default EventBus.
        EventBus.getDefault().register(this);
        // Kept so that minimizing and right-edge snapping can read the full real display width.
        display = mActivity.getWindowManager().getDefaultDisplay();

        doInit(context, isHideFloatingButton);
    }

    private void doInit(Activity parentView, boolean isHideFloatingButton) {
        // The null check makes the setup run only once, since ivFloating is set further down.
        if (ivFloating == null) {
            this.isHideFloatingButton = isHideFloatingButton;
            windowManager = (WindowManager) parentView.getSystemService(Context.WINDOW_SERVICE);
            // FLAG_NOT_FOCUSABLE leaves key input with the activity. FLAG_LAYOUT_NO_LIMITS lets
            // the window sit partly off-screen, as the negative x in minimizeRunnable needs.
            lpWindowManager = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,    //Width
                    WindowManager.LayoutParams.WRAP_CONTENT,    //Height
                    WindowManager.LayoutParams.TYPE_APPLICATION_PANEL,  //Type
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,  //flag
                    PixelFormat.TRANSLUCENT);   //Format

            ivFloating = LayoutInflater.from(mActivity).inflate(R.layout.com_gamota_view_float_sdk, null);

            notiInboxUnread = ivFloating.findViewById(R.id.com_gamota_unread_badge);

            ivButton = ivFloating.findViewById(R.id.com_gamota_floating);


            // Uses the icon URL from preferences when one is set, otherwise the bundled drawable.
            if (!TextUtils.isEmpty(preferenceHelper.getFloatButtonSupportIcon())) {
                Picasso.get().load(preferenceHelper.getFloatButtonSupportIcon())
                        .into(ivButton);
            } else {
                Picasso.get().load(R.drawable.com_gamota_floating_button_v2)
                        .placeholder(R.drawable.com_gamota_floating_button_v2)
                        .into(ivButton);
            }

            RelativeLayout.LayoutParams lParam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            ivFloating.setLayoutParams(lParam);

            // Captured before alphaOnRelease runs, so it holds the layout's own alpha, not the
            // configured opacity.
            alpha = ViewCompat.getAlpha(ivFloating);

            // Applies the configured opacity 2 s after the button appears.
            handler.postDelayed(alphaOnRelease, 2000);

            floatingButton = new FloatingActionButton.Builder(parentView).setContentView(ivFloating, useSmallSize).build();

            ivFloating.setVisibility(isHideFloatingButton ? GONE : VISIBLE);

            lpWindowManager.gravity = Gravity.TOP | Gravity.START;
            lpWindowManager.x = xDefault;
            lpWindowManager.y = yDefault;
            lpWindowManager.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lpWindowManager.width = WindowManager.LayoutParams.WRAP_CONTENT;

            // The window, not this FrameLayout, is what appears on screen, so removal later
            // targets floatingButton.
            windowManager.addView(floatingButton, lpWindowManager);
            setButtonOnTouchListener();
            Tracking.getInstance().init(mActivity).trackEvent("sdk_button_support_show");
        }
    }

    /**
     * Schedules the tuck-away 4 s later; it is not cancelled here if one is already pending.
     */
    private void minimizeFloatingButton() {
        minimizeHandler.postDelayed(minimizeRunnable, 4000);
    }

    private void getScreenSize() {
        Resources resources = mActivity.getResources();
        screenW = resources.getDisplayMetrics().widthPixels;
    }

    private void removeContentView() {
        if (mContentView != null) {
            windowManager.removeView(mContentView);
            mContentView = null;
        }
    }

    /**
     * The try/catch is there because WindowManager.removeView throws when the view is no longer
     * attached, for example after removeAllViews. Nulling floatingButton makes a second call skip
     * the removal.
     */
    public void cleanResources() {
        if (windowManager != null) {
            if (floatingButton != null) {
                try {
                    windowManager.removeView(floatingButton);
                    Log.i("Button","Remove button1");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            floatingButton = null;
            removeContentView();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * A boolean overload alongside View.setVisibility(int); it toggles only the inflated content
     * between GONE and VISIBLE.
     */
    public void setVisibility(boolean isShow) {
        Log.e("dev_sdkbutton", "show");
        isHideFloatingButton = !isShow;
        if (ivFloating != null) {
            if (isHideFloatingButton) {
                ivFloating.setVisibility(View.GONE);
            } else {
                ivFloating.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Instead of clearing this layout's children, detaches the button window and cancels the
     * pending minimize and opacity runnables. floatingButton stays set.
     */
    @Override
    public void removeAllViews() {
        try {
            if ((floatingButton != null)) {
                windowManager.removeView(floatingButton);
                minimizeHandler.removeCallbacks(minimizeRunnable);
                handler.removeCallbacks(alphaOnRelease);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    private void setButtonOnTouchListener() {
        // The screen size is read once, when the listener is installed, and all later edge and
        // remove-zone checks use that value.
        windowManager.getDefaultDisplay().getSize(szWindow);
        ivFloating.setOnTouchListener(new View.OnTouchListener() {
            boolean isLongclick = false;
            boolean inBounded = false;
            Handler handler_longClick = new Handler();
            Runnable runnable_longClick = new Runnable() {

                @Override
                public void run() {

                    isLongclick = true;
                }
            };

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) floatingButton.getLayoutParams();

                // Raw coordinates are screen-absolute, so they do not shift as the window moves
                // under the finger.
                int x_cord = (int) event.getRawX();
                int y_cord = (int) event.getRawY();
                int x_cord_destination, y_cord_destination;

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // A press held 600 ms sets isLongclick. ACTION_UP cancels a pending
                        // set and clears the flag.
                        handler_longClick.postDelayed(runnable_longClick, 600);

                        x_init_cord = x_cord;
                        y_init_cord = y_cord;

                        x_init_margin = layoutParams.x;
                        y_init_margin = layoutParams.y;

                        // A new touch cancels any pending tuck-away.
                        minimizeHandler.removeCallbacks(minimizeRunnable);
                        break;

                    case MotionEvent.ACTION_MOVE:
                        // Dragging restores the button to its original alpha.
                        ViewCompat.setAlpha(ivFloating, alpha);
                        removeContentView();

                        // For example, a press at raw (100, 500) with the window at (0, 300), then
                        // a move to (150, 560), gives a destination of (50, 360).
                        int x_diff_move = x_cord - x_init_cord;
                        int y_diff_move = y_cord - y_init_cord;

                        x_cord_destination = x_init_margin + x_diff_move;
                        y_cord_destination = y_init_margin + y_diff_move;

                        // Only after a long press, a finger inside the x limits and at or below
                        // the screen height moves the window to the remove position. The break
                        // then skips the ordinary update below.
                        if (isLongclick) {
                            int border = szWindow.y;

                            int removeXLimit1 = szWindow.x / 2;
                            int removeXLimit2 = szWindow.x / 2;

                            //if floating view is in remove zone then move it to the remove position
                            if (x_cord >= removeXLimit1 && x_cord <= removeXLimit2 && y_cord >= border) {
                                inBounded = true;
                                x_cord_destination = szWindow.x / 2;   // for center position
                                y_cord_destination = szWindow.y + getStatusBarHeight();  //for inside position

                                layoutParams.x = x_cord_destination + Math.abs(floatingButton.getWidth()) / 2;
                                layoutParams.y = y_cord_destination + Math.abs(floatingButton.getHeight()) / 2;
                                //update manager
                                windowManager.updateViewLayout(floatingButton, layoutParams);
                                break;
                            } else {
                                inBounded = false;
                            }
                        }

                        layoutParams.x = x_cord_destination;
                        layoutParams.y = y_cord_destination;


                        //update manager
                        windowManager.updateViewLayout(floatingButton, layoutParams);
                        break;

                    case MotionEvent.ACTION_UP:
                        handler_longClick.removeCallbacks(runnable_longClick);
                        isLongclick = false;

                        int x_diff = x_cord - x_init_cord;
                        int y_diff = y_cord - y_init_cord;


                        // A release within 10 px of the press on both axes counts as a tap, for
                        // example a drift of (6, 3). The window is still clamped and snapped
                        // afterwards.
                        if (Math.abs(x_diff) < 10 && Math.abs(y_diff) < 10) {
                            floatHeadClick();
                            ViewCompat.setAlpha(ivFloating, alpha);
                        }

                        // Clamps the vertical offset so the button plus the status bar stays on
                        // screen. For example, with a screen height of 1920, a button height of
                        // 150 and a bar of 75, the largest y is 1920 - 225 = 1695.
                        y_cord_destination = y_init_margin + y_diff;

                        int barHeight = getStatusBarHeight();
                        if (y_cord_destination < 0) {
                            y_cord_destination = 0;
                        } else if (y_cord_destination + (floatingButton.getHeight() + barHeight) > szWindow.y) {
                            y_cord_destination = szWindow.y - (floatingButton.getHeight() + barHeight);
                        }

                        layoutParams.y = y_cord_destination;

                        inBounded = false;
                        // Snapping uses the finger's x, not the window's x.
                        resetPosition(x_cord);
                        handler.postDelayed(alphaOnRelease, 2000);
                        break;
                    default:
                        break;
                }
                // Returning true consumes every event, so taps reach floatHeadClick only through
                // this handler.
                return true;
            }
        });
    }

    /**
     * A finger at or left of half the screen width snaps the button left, otherwise right. The
     * side is stored in isLeft for minimizeRunnable.
     */
    private void resetPosition(int x_cord_now) {
        if (x_cord_now <= szWindow.x / 2) {
            isLeft = true;
            moveToLeft();
            Log.e("dev_hix", "left");
        } else {
            isLeft = false;
            moveToRight();
            Log.e("dev_hix", "right");

        }
    }

    private void moveToLeft() {
        final WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) floatingButton.getLayoutParams();
        layoutParams.x = 0;
        windowManager.updateViewLayout(floatingButton, layoutParams);
    }

    /**
     * Aligns the button's right edge with the real display width, for example 1080 - 150 = 930.
     */
    private void moveToRight() {
        final WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) floatingButton.getLayoutParams();
        display.getRealMetrics(metrics);
        layoutParams.x = metrics.widthPixels - floatingButton.getWidth();
        windowManager.updateViewLayout(floatingButton, layoutParams);
    }

    /**
     * A fixed 25 dp estimate, rounded up; at density 2.75 this gives ceil(68.75) = 69 px.
     */
    private int getStatusBarHeight() {
        Resources resources = mActivity.getResources();
        return (int) Math.ceil(25 * resources.getDisplayMetrics().density);
    }

    /**
     * Ignores taps less than 1000 ms after the last accepted one, then tracks the click and opens
     * the user view.
     */
    private void floatHeadClick() {
        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
            return;
        }
        mLastClickTime = SystemClock.elapsedRealtime();

        Tracking.getInstance().init(mActivity).trackEvent("sdk_button_support_click");
        ScreenUtil.showUserView(mActivity, 4, 0);
    }

    /**
     * Opens the support page in the in-app browser when the preference equals "webview", otherwise
     * in the device's default browser.
     */
    private void openTicket() {
        if (preferenceHelper.getSupportBrowser().equals("webview")) {
            ScreenUtil.doShowBrowser(mActivity, Util.createSupportButtonUrl(mActivity, preferenceHelper, encryptedPreferences), mActivity.getString(R.string.v6_com_gamota_header_title_support));
        } else {
            Util.openDefaultBrowser(mActivity, Util.createSupportUrl(mActivity, preferenceHelper, encryptedPreferences));
        }
    }


}
