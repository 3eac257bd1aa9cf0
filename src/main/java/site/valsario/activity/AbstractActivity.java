/*
 * Base activity that shares toolbar setup, a progress overlay, badge updates and sku lookup with
 * its subclasses. The clickable flag gates back-key, toolbar and menu navigation, so a subclass
 * can freeze navigation while work is running. The main-toolbar setup sets hasMenu, which
 * onCreateOptionsMenu later reads to inflate the common menu and register a BadgeReceiver. The
 * toolbar must therefore be set up before the options menu is created. onDestroy unregisters the
 * receiver and drops view and sku references before handing off to the parent.
 */
package site.valsario.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.BindView;

import com.android.billingclient.api.SkuDetails;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import dev.mirazo.library.activity.MirazoActivity;

import java.util.List;
import java.util.Objects;

import app.menu.BadgeHandler;
import site.valsario.R;
import site.valsario.receiver.BadgeReceiver;

public abstract class AbstractActivity extends MirazoActivity {

    /**
     * Static and reassigned on every onCreate, so all activities share the most recently loaded
     * font.
     */
    public static Typeface iconFont;

    /**
     * While false, the back key and the toolbar's navigation and menu items do nothing, so the
     * user can't leave during an operation.
     */
    protected boolean clickable = true;

    @BindView(R.id.root)
    protected View mRootView;

    /**
     * Optional binding, so it can be null. The null checks in showProgress and hideProgress rely
     * on that.
     */
    @BindView(R.id.progress_bar)
    protected RelativeLayout mProgressbar;

    @BindView(R.id.fab)
    protected FloatingActionButton mFloatingActionButton;

    protected BadgeReceiver badgeReceiver;
    protected LocalBroadcastManager localBroadcastManager;
    /**
     * Stays null until a subclass fills it, and findSkuDetails treats null as "nothing found".
     */
    protected List<SkuDetails> skuDetails;

    /**
     * Set true by setupMainToolbar and false by setupToolbar. It decides whether
     * onCreateOptionsMenu inflates the common menu and badges.
     */
    private boolean hasMenu = false;

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // A back key blocked here is consumed, so no default handling finishes the activity.
            if (clickable) { finish(); } else { return true; }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Hook called by BadgeHandler after the badges change. It does nothing unless a subclass
     * overrides it.
     */
    public void onBadgeUpdate(Bundle data) {}

    public void hideProgress() {
        if (getProgressbar() != null) { getProgressbar().setVisibility(View.GONE); }
    }

    protected RelativeLayout getProgressbar() { return mProgressbar; }

    protected View getRootView() { return mRootView; }

    /**
     * Scans the whole list without stopping early, so if two entries share a sku the last one
     * wins. If nothing matches, or the list is unset, it returns null. For example, with skus [a,
     * b, a] and productId "a", the third entry is returned.
     */
    protected SkuDetails findSkuDetails(final String productId) {
        SkuDetails foundSkuDetails = null;
        if (skuDetails != null) {
            for (SkuDetails skuDetail : skuDetails) {
                if (skuDetail.getSku().equals(productId)) {
                    foundSkuDetails = skuDetail;
                }
            }
        }
        return foundSkuDetails;
    }

    protected void setupMainToolbar(boolean isHomeButtonShown) {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (isHomeButtonShown) {
            toolbar.setNavigationIcon(R.drawable.ic_home);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!clickable) { return; }
                    // The home button clears this screen and opens the dashboard instead of going
                    // back.
                    Intent intent = new Intent(sApp, DashboardActivity.class);
                    startActivity(intent);
                    finish();
                }
            });
        }
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (!clickable) { return true; }
                switch (item.getItemId()) {
                    case R.id.action_search:
                        Intent intent = new Intent(sApp, SearchActivity.class);
                        // NO_HISTORY keeps the search screen off the back stack once the user
                        // leaves it. Unlike the other items, this activity stays open underneath.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        startActivity(intent);
                        return true;
                    case R.id.action_heart:
                        startActivity(new Intent(sApp, LikesActivity.class));
                        finish();
                        return true;
                    case R.id.action_cart:
                        startActivity(new Intent(sApp, PurchasesActivity.class));
                        finish();
                        return true;
                }
                // Unhandled items are still reported as consumed.
                return true;
            }
        });
        hasMenu = true;
    }

    public void onPurchaseChoice(boolean choice) {}

    protected void setupBackToolbar() {
        setupToolbar(true);
    }

    /**
     * The simple menu is inflated straight into the toolbar. Because hasMenu is set false,
     * onCreateOptionsMenu adds no common menu and no badges.
     */
    protected void setupToolbar(boolean isMenuShown) {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!clickable) { return; }
                finish();
            }
        });
        if (isMenuShown) {
            toolbar.inflateMenu(R.menu.simple);
            ActionBar actionBar = getSupportActionBar();
            // The support action bar was set just above, so it is non-null here.
            Objects.requireNonNull(actionBar).setDisplayHomeAsUpEnabled(true);
        }
        hasMenu = false;
    }

    protected void setupBadges(Menu menu) {
        // Debug builds register no receiver, which is why onDestroy checks badgeReceiver before
        // unregistering.
        if (sApp.isDebug()) { return; }
        localBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
        badgeReceiver = new BadgeReceiver();
        badgeReceiver.setHandler(new BadgeHandler(this, menu));
        IntentFilter filter = new IntentFilter();
        // Only local broadcasts with this exact action reach the receiver and, through it,
        // BadgeHandler.
        filter.addAction("BADGE_ACTION");
        localBroadcastManager.registerReceiver(badgeReceiver, filter);
    }

    /**
     * Makes the progress overlay consume every touch so views beneath it get none while it is
     * visible. The progress bar must be bound, or this call throws.
     */
    protected void blockTouches() {
        getProgressbar().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        iconFont = Typeface.createFromAsset(getAssets(), "font-awesome-4.7.0.ttf");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // hasMenu must already be set by a toolbar setup call, or no menu or badges appear.
        if (hasMenu) {
            getMenuInflater().inflate(R.menu.common, menu);
            menu.findItem(R.id.action_chat).getActionView().findViewById(R.id.imageView)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // getLocalClassName is relative to the app package. The comparison
                            // skips relaunching ChatsActivity when it is already the current
                            // screen.
                            if (!getLocalClassName().equals("activity.ChatsActivity")) {
                                startActivity(new Intent(getApplicationContext(), ChatsActivity.class));
                                finish();
                            }
                        }
                    });
            menu.findItem(R.id.action_me).getActionView().findViewById(R.id.imageView)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Same guard as the chat icon, so MypageActivity isn't stacked on
                            // itself.
                            if (!getLocalClassName().equals("activity.MypageActivity")) {
                                startActivity(new Intent(getApplicationContext(), MypageActivity.class));
                                finish();
                            }
                        }
                    });
            setupBadges(menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // localBroadcastManager is only set together with badgeReceiver in setupBadges, so
        // checking the receiver is enough.
        if (badgeReceiver != null) {
            localBroadcastManager.unregisterReceiver(badgeReceiver);
            this.badgeReceiver = null;
            this.localBroadcastManager = null;
        }
        if (skuDetails != null) { skuDetails = null; }
        cleanupView(getRootView());
        // The view references are cleared after cleanupView has used the root view, and before the
        // parent's onDestroy.
        mRootView = null;
        mProgressbar = null;
        mFloatingActionButton = null;
        super.onDestroy();
    }

    public void showProgress() {
        if (getProgressbar() != null) { getProgressbar().setVisibility(View.VISIBLE); }
    }
}
