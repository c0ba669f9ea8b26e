/*
 * Base screen for item detail pages: a collapsing app bar with a blurred header image, tabs in a
 * ViewPager, and an action panel of share, favorite, like and comment buttons. Subclasses supply
 * getController and set itemId, viewPager and the views. initAppBar finds and themes the header
 * views, then wires the collapsing effects and the action panel. Click listeners are created once
 * by initListeners, from init or onStart; onStart also restores the favorite state from
 * preferences and asks for the like count. Like and comment results come back through
 * onLikedSuccess, onCommentPostedSuccessfully and updateCommentsCount, and the comments tab is
 * found by its uppercase title.
 */
package com.zalralor.framework;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;

import com.blackhole.app_122540.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.tabs.TabLayout;
import com.inthecheesefactory.thecheeselibrary.fragment.support.v4.app.bus.ActivityResultBus;
import com.inthecheesefactory.thecheeselibrary.fragment.support.v4.app.bus.ActivityResultEvent;
import com.zalralor.config.ConfigManager;
import com.zalralor.config.ThemeManager;
import com.zalralor.devpackage.PhotoViewActivity;
import com.zalralor.devpackage.comments.CommentsListFragment;
import com.zalralor.ga.GAScreen;
import com.zalralor.ga.GATrackingHelper;
import com.zalralor.helpers.App;
import com.zalralor.helpers.GraphicsHelper;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.TwitterHelper;
import com.zalralor.helpers.Utils;
import com.zalralor.useractions.OnFavoriteClickListener;
import com.zalralor.useractions.OnLikeClickListener;
import com.zalralor.useractions.OnShareClickListener;
import com.zalralor.useractions.OnUserActionCommentPost;
import com.zalralor.useractions.OnUserActionFavorite;
import com.zalralor.useractions.OnUserActionLiked;
import com.zalralor.views.ActionButton;
import com.zalralor.views.ActionPanel;
import com.zalralor.views.ToolbarView;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({ "squid:MaximumInheritanceDepth" })
public abstract class BaseDetailMvpActivity<V extends BaseMvpView, P extends BaseMvpPresenter<V>> extends BaseMvpActivity<V, P> implements OnUserActionLiked, OnUserActionCommentPost {

    // Alpha 80 of 255 (about 31% opaque) applied to the blurred header drawable in
    // setBlurredHeaderImage.
    public static final int ALPHA     = 80;
    // Alpha 153 of 255 (60%) used to tint the collapsing toolbar with the navigation bar color.
    public static final int BG_ALPHA  = 153;
    // Radius passed to GraphicsHelper.blur for the header image.
    public static final int BLUR_RADIUS = 5;
    // Returned by getGuid, and part of the favorite key and of every listener built in
    // initListeners, so it must be set before those run.
    protected String    itemId;
    protected String    commentType;
    protected String    title;
    protected String    imageUrl;

    // Filled by the view binder, which also nulls it on unbind.
    @BindView(R.id.toolbar_view)
    protected ToolbarView toolbar;

    protected ImageView        thumbnailIV;
    protected TabLayout        tabLayout;
    protected AppBarLayout     appBarLayout;
    protected RelativeLayout   itemDataLayout;
    protected TextView         titleTV;
    protected TextView         descriptionTV;
    protected TextView         additionalInfoTV;
    protected LinearLayout     linearLayout;
    protected ActionPanel      actionPanel;
    protected ActionButton     actionShare;
    protected ActionButton     actionFavorite;
    protected ActionButton     actionLike;
    protected ActionButton     actionComment;
    protected CollapsingToolbarLayout collapsingToolBar;
    protected View             buyButton;
    protected String           guid;
    protected ViewPager        viewPager;
    protected OnShareClickListener shareClickListener;
    protected OnFavoriteClickListener favoriteClickListener;
    protected OnLikeClickListener likeClickListener;
    protected PreferenceManager prefMan;
    protected ConfigManager     confMan;

    /**
     * Obtains the preference and configuration managers.
     */
    protected void initConfigManager() {
        prefMan = PreferenceManager.get();
        confMan = ConfigManager.get();
        if (confMan == null) {
            confMan = ConfigManager.get();
        }
    }

    /**
     * Binds the app bar views, applies theme colors and sets up the action panel.
     */
    protected void initAppBar(boolean permanentTitle) {
        tabLayout = findViewById(R.id.tabs);
        appBarLayout = findViewById(R.id.appbar);
        collapsingToolBar = findViewById(R.id.collapsing_toolbar);
        int navBarColor = ThemeManager.get().getColor(R.string.K_NAVIGATION_BAR_BG_COLOR);
        // Keeps the navigation bar color's RGB but forces its alpha to BG_ALPHA; e.g. opaque
        // 0xFF2196F3 becomes 0x992196F3.
        collapsingToolBar.setBackgroundColor(Color.argb(BG_ALPHA, Color.red(navBarColor), Color.green(navBarColor), Color.blue(navBarColor)));
        itemDataLayout = findViewById(R.id.item_data_layout);
        thumbnailIV = findViewById(R.id.thumbnail_iv);

        // The thumbnail, title and info views are optional in the layout, so each is null-checked;
        // collapsingToolBar and appBarLayout are not checked and must exist.
        if (thumbnailIV != null) {
            thumbnailIV.setOnClickListener(showPhotoClickListener);
        }

        titleTV = findViewById(R.id.news_title);
        descriptionTV = findViewById(R.id.news_date);
        additionalInfoTV = findViewById(R.id.add_info);

        if (titleTV != null) {
            titleTV.setTextColor(ThemeManager.get().getColor(R.string.K_HEADER_TITLE_COLOR));
            titleTV.setLinkTextColor(ThemeManager.get().getColor(R.string.K_ACCENT_TEXT_COLOR));
        }
        if (descriptionTV != null) {
            descriptionTV.setTextColor(ThemeManager.get().getColor(R.string.K_HEADER_SUBTITLE_COLOR));
        }
        if (additionalInfoTV != null) {
            additionalInfoTV.setTextColor(ThemeManager.get().getColor(R.string.K_HEADER_SUBTITLE_COLOR));
        }

        linearLayout = findViewById(R.id.linear_layout);
        // Runs after the toolbar is bound, since initCollapsingEffects reads the toolbar's title
        // view.
        initCollapsingEffects(permanentTitle);
        initActionPanel();
    }
    // Opens the photo viewer with imageUrl and title as they are at click time, so values set
    // after initAppBar are still used.
    private View.OnClickListener showPhotoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent myIntent = new Intent(App.get(), PhotoViewActivity.class);
            myIntent.putExtra("thumbnail", imageUrl);
            myIntent.putExtra("id", "");
            myIntent.putExtra("title", title);
            startActivity(myIntent);
        }
    };

    // Refreshes the comments tab after a post. The tab is found by the uppercased localized
    // comments title, so the adapter's titles must match that form. Nothing happens when the
    // pager, adapter or fragment is missing or of another type.
    @Override
    public void onCommentPostedSuccessfully(String comment) {

        ViewPager vp = getViewPager();

        if (vp != null && vp.getAdapter() != null && vp.getAdapter() instanceof TabPagerAdapter) {
            TabPagerAdapter adapter = (TabPagerAdapter) vp.getAdapter();
            Fragment fragment = adapter.getFragmentByTitle(getString(R.string.comments).toUpperCase());
            if (fragment != null && fragment instanceof CommentsListFragment) {
                CommentsListFragment listFragment = (CommentsListFragment) fragment;
                listFragment.getComments(true, false);
            }
        }
    }

    // The action panel is optional; without it no action buttons are created and their fields stay
    // null, which onStart, onLikedSuccess and updateCommentsCount check for.
    protected void initActionPanel() {
        actionPanel = findViewById(R.id.action_panel);
        if (actionPanel != null) {
            initGeneralButtons();
            setUpActionPanel();
        }
    }

    // Button order is share, favorite, like, comment, and share and comment are dropped when their
    // features are off; e.g. sharing off and comments on gives favorite, like, comment.
    // initConfigManager runs first, so confMan is set here whatever ran before.
    protected void setUpActionPanel() {
        initConfigManager();
        List<ActionButton> actionButtons = new ArrayList<>();
        if (confMan.isSharingFeatureEnabled()) {
            actionButtons.add(actionShare);
        }
        actionButtons.add(actionFavorite);
        actionButtons.add(actionLike);
        if (confMan.isCommentFeatureEnabled()) {
            actionButtons.add(actionComment);
        }
        actionPanel.setUpActionButtons(actionButtons.toArray(new ActionButton[0]));
    }

    // Each button takes the listener field as it is at this call. initListeners fills those
    // fields, so it must have run first for share, favorite and like to be wired.
    protected void initGeneralButtons() {
        actionShare = actionPanel.createDefaultActionButton(ActionButton.Type.SHARE, shareClickListener);
        actionFavorite = actionPanel.createDefaultActionButton(ActionButton.Type.FAVORITE, favoriteClickListener);
        actionLike = actionPanel.createDefaultActionButton(ActionButton.Type.LIKE, likeClickListener);

        // The comment button switches to the comments tab and opens the keyboard there; it has no
        // listener field of its own.
        actionComment = actionPanel.createDefaultActionButton(ActionButton.Type.COMMENT, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GATrackingHelper.trackComment(GATrackingHelper.getDetailScreenByController(getController()));
                ViewPager vp = getViewPager();
                if (vp != null && vp.getAdapter() != null && vp.getAdapter() instanceof TabPagerAdapter) {
                    int position = ((TabPagerAdapter)vp.getAdapter()).getPositionByTitle(getString(R.string.comments).toUpperCase());
                    // getPositionByTitle gives -1 when no tab has that title; the click then does
                    // nothing beyond the tracking call above.
                    if(position==-1){
                        return;
                    }
                    // Every tab must have a custom view. Only the one at position is marked
                    // selected; e.g. position 2 of 3 leaves tabs 0 and 1 unselected.
                    for (int i = 0; i < tabLayout.getTabCount(); i++) {
                        tabLayout.getTabAt(i).getCustomView().setSelected(i == position);
                    }

                    // The tab and the pager are both moved so that their selections stay in step.
                    tabLayout.getTabAt(position).select();
                    vp.setCurrentItem(position);

                    Fragment fragment = ((TabPagerAdapter)vp.getAdapter())
                            .getFragmentByTitle(getString(R.string.comments).toUpperCase());
                    if (fragment != null && fragment instanceof CommentsListFragment) {
                        CommentsListFragment listFragment = (CommentsListFragment) fragment;
                        listFragment.showKeyboard();
                    }
                }
            }
        });
    }

    // Shared with the offset listener: true while the fading title is shown for the collapsed
    // state, so the fade-in starts only once per collapse.
    private boolean isToolbarTextAppearing;

    // Starts the toolbar transparent over the header and swaps it to the themed bar once the app
    // bar is fully collapsed. With permanentTitle the title stays visible and only its color
    // changes; otherwise it starts at alpha 0, fades in over 500 ms on collapse and fades out over
    // 250 ms on expand.
    private void initCollapsingEffects(final boolean permanentTitle) {

        // Scrims are cleared so that the toolbar background is driven only by the offset listener
        // below.
        collapsingToolBar.setContentScrim(null);
        collapsingToolBar.setStatusBarScrim(null);
        final View gradientView = collapsingToolBar.findViewById(R.id.fading_backdrop);
        gradientView.setBackgroundColor(ThemeManager.get().getColor(R.string.K_NAVIGATION_BAR_BG_COLOR));
        final TextView toolbarTitle = toolbar.findViewById(R.id.toolbar_title);
        if(permanentTitle) {
            toolbarTitle.setTextColor(ThemeManager.get().getColor(R.string.K_ACTION_PANEL_ICON_COLOR));
        } else {
            toolbarTitle.setAlpha(0);
            toolbarTitle.setTextColor(ThemeManager.get().getColor(R.string.K_NAVIGATION_BAR_TITLE_COLOR));
        }
        toolbar.setBg(new ColorDrawable(Color.TRANSPARENT));
        toolbar.setIconsColor(ThemeManager.get().getColor(R.string.K_ACTION_PANEL_ICON_COLOR));

        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            // isShow records that the collapsed styling is applied, so the restore branch runs
            // once on leaving the collapsed state rather than on every offset.
            boolean isShow = false;
            int scrollRange = -1;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {

                final int toolbarHeight = toolbar.getMeasuredHeight();
                float offset = appBarLayout.getMeasuredHeight() - toolbarHeight;
                // verticalOffset runs from 0 (expanded) down to minus the scroll range. E.g. an
                // app bar of 600 and a toolbar of 100 give offset 500: verticalOffset 0 gives
                // alphaF 255 and gradient alpha 0, -250 gives 127.5 and alpha 127, and -500 gives
                // alpha 255.
                float alphaF = (verticalOffset + offset) / offset * 255f;
                gradientView.getBackground().setAlpha(255 - Math.round(alphaF));
                gradientView.setVisibility(View.GONE);
                scrollRange = appBarLayout.getTotalScrollRange();

                // The sum is zero only when fully collapsed, e.g. range 500 and offset -500.
                if (scrollRange + verticalOffset == 0) {
                    if(permanentTitle) {
                        isToolbarTextAppearing = false;
                        toolbarTitle.setTextColor(ThemeManager.get().getColor(R.string.K_NAVIGATION_BAR_TITLE_COLOR));
                    } else {
                        // Skips restarting the fade-in on every further callback while collapsed.
                        if (!isToolbarTextAppearing) {
                            toolbarTitle.animate().alpha(1.0f).setDuration(500);
                        }
                        isToolbarTextAppearing = true;
                    }
                    toolbar.setIconsColor(ThemeManager.get().getColor(R.string.K_NAVIGATION_BAR_ICON_COLOR));
                    toolbar.setBg(ThemeManager.FACTORY.newActionBarBackground(false));
                    isShow = true;
                } else if (isShow) {
                    isToolbarTextAppearing = false;
                    if(permanentTitle) {
                        toolbarTitle.setTextColor(ThemeManager.get().getColor(R.string.K_ACTION_PANEL_ICON_COLOR));
                    } else {
                        toolbarTitle.animate().alpha(0.0f).setDuration(250);
                    }
                    toolbar.setIconsColor(ThemeManager.get().getColor(R.string.K_ACTION_PANEL_ICON_COLOR));
                    toolbar.setBg(new ColorDrawable(Color.TRANSPARENT));
                    isShow = false;
                }
            }
        });
    }

    // Runs initListeners after super.onStart so likeClickListener exists before the like count is
    // requested. The favorite state is read from a preference keyed by controller and item id, so
    // each item of each controller has its own flag.
    @Override
    protected void onStart() {
        super.onStart();

        initListeners();

        String key = Strings.build("favortie", "_", getController(), "_", getGuid());
        if (actionFavorite != null) {
            actionFavorite.setSelected(prefMan.getBoolean(key));
        }
        likeClickListener.getLikesCount();
    }

    @Override
    @SuppressLint("NewApi")
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // 140 is the request code of the Twitter flow
        if (requestCode == 140) {
            TwitterHelper.proceedTwitterOperation(requestCode, resultCode, data);
        } else {
            // Any other request code is queued on the shared ActivityResultBus, from which its
            // subscribers receive the result.
            ActivityResultBus.getInstance()
                    .postQueue(new ActivityResultEvent(requestCode, resultCode, data));
        }
    }

    // Returns null until a subclass assigns viewPager; the callers here check for that.
    public ViewPager getViewPager() {
        return viewPager;
    }

    protected void hideTabLayout() {

        // Both layout param heights must be explicit pixel sizes, because MATCH_PARENT and
        // WRAP_CONTENT are negative constants and would break the subtraction. E.g. an app bar of
        // 300 with tabs of 48 leaves 252.
        int tbsHeight = tabLayout.getLayoutParams().height;
        int abHeight = appBarLayout.getLayoutParams().height;

        CoordinatorLayout.LayoutParams params = new CoordinatorLayout.LayoutParams(CoordinatorLayout.LayoutParams.MATCH_PARENT, abHeight - tbsHeight);
        appBarLayout.setLayoutParams(params);
        tabLayout.setVisibility(View.GONE);
    }

    // The layout must contain gradient_layout; otherwise findViewById returns null and this call
    // throws.
    protected void showGradient() {
        findViewById(R.id.gradient_layout).setVisibility(View.VISIBLE);
    }

    // Waits for the next global layout so that the app bar and tab heights are known, then loads
    // url blurred and sets it as the app bar background.
    protected void setBlurredHeaderImage(final String url) {

        ViewTreeObserver vto = appBarLayout.getViewTreeObserver();
        if (vto.isAlive()) {
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {

                    // Removed first so that the load happens only once, not on every later layout
                    // pass.
                    appBarLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    final int appBarHeight = appBarLayout.getLayoutParams().height;
                    // A single tab or none counts as no tab strip. E.g. an app bar of 300 with two
                    // or more tabs 48 high gives drawableHeight 252; with one tab it gives 300.
                    final int tabHeight = tabLayout.getTabCount() <= 1 ? 0 : tabLayout.getLayoutParams().height;
                    final int drawableHeight = appBarHeight - tabHeight;
                    // The memory cache is skipped while the transformed result is kept on disk,
                    // and getId returns url so that the disk entry follows the url.
                    Glide.with(App.get())
                            .load(url)
                            .centerCrop()
                            .skipMemoryCache(true)
                            .diskCacheStrategy(DiskCacheStrategy.RESULT)
                            .bitmapTransform(new BitmapTransformation(App.get()) {

                                @Override
                                protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
                                    return GraphicsHelper.blur(
                                            App.get(),
                                            toTransform,
                                            BLUR_RADIUS,
                                            Utils.getDeviceWidth(),
                                            drawableHeight,
                                            0,
                                            tabHeight);
                                }

                                @Override
                                public String getId() {
                                    return url;
                                }
                            })
                            .into(new SimpleTarget<GlideDrawable>() {
                                @Override
                                public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                                    // Dimmed to ALPHA before it replaces the app bar's background.
                                    resource.setAlpha(ALPHA);
                                    appBarLayout.setBackground(resource);
                                }
                            });
                }
            });
        }
    }

    // Always animated; the offset listener restyles the toolbar as the offset changes.
    public void expandAppbarLayout(boolean isExpanded) {
        appBarLayout.setExpanded(isExpanded, true);
    }

    // Lets a subclass create the click listeners before onStart, e.g. before initAppBar builds the
    // buttons that take them.
    protected void init() {
        initListeners();
    }

    // The counter text is always set but shown only for a positive count; e.g. 0 likes leaves "0"
    // hidden and 3 likes shows "3". Reached through likeClickListener, which is built with this
    // activity as its callback.
    @Override
    public void onLikedSuccess(int likesCount, boolean isLiked) {
        if (actionLike != null) {
            actionLike.setCounterValue(likesCount + "");
            actionLike.setSelected(isLiked);
            actionLike.setCounterVisible(likesCount > 0);
        }
    }

    // Each listener is built once and reused on later calls. They capture getGuid and
    // getController when created, so itemId must be set before the first call, and later changes
    // are not seen.
    private void initListeners() {

        if (shareClickListener == null) {
            GAScreen screen = GATrackingHelper.getDetailScreenByController(getController());
            shareClickListener = new OnShareClickListener(this, getGuid(), getShareType(), screen);
        }

        if (favoriteClickListener == null) {
            favoriteClickListener = new OnFavoriteClickListener(this, getGuid(), getController(), new OnUserActionFavorite() {
                @Override
                public void onFavoriteSuccess(final boolean isFavorite) {
                    actionFavorite.setSelected(isFavorite);
                }
            });
        }
        if (likeClickListener == null) {
            likeClickListener = new OnLikeClickListener(this, getGuid(), getController(), this);
        }
    }

    // Same counter rule as for likes: the value is always set, and the counter is visible only
    // above zero.
    public void updateCommentsCount(int count) {
        if (actionComment != null) {
            actionComment.setCounterValue(count + "");
            actionComment.setCounterVisible(count > 0);
        }
    }

    public String getCommentType() {
        return commentType;
    }

    // The item's identity comes from itemId.
    public String getGuid() {
        return itemId;
    }

    // Empty default for subclasses that fetch item details.
    protected void getDetail() {
    }

    // Default item type 0.
    public int getItemType() {
        return 0;
    }

    // Controller name used for the tracking screens, the listener setup and the favorite
    // preference key.
    public abstract String getController();

    // Share type passed to OnShareClickListener in initListeners; subclasses may override it.
    protected String getShareType() {
        return "app";

    }
}
