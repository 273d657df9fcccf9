/*
 * Lets the user choose an avatar from eight online categories, each shown as a grid page in a
 * ViewPager below a horizontally scrolling row of radio tabs. a() builds one grid page and one
 * adapter per category in a fixed order, wires the tabs and the pager, then starts
 * AvatarListLoadTask or shows a network error dialog. Tab index and page index must line up:
 * onCheckedChanged maps each button to 0–7, and selectTab moves the pager, animates the slider,
 * refreshes that page's adapter and recolours the tabs. returnAvatar sends the chosen entry back
 * with CHOOSE_RESULT.
 */
package org.ralvoto.messages.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.belrotor.ioslikeui.AbsSettingsActivity;
import cn.belrotor.ioslikeui.IPhoneDialogUtil;
import cn.belrotor.ioslikeui.IosLikeConstant;

import java.util.ArrayList;
import java.util.List;

import mobi.ralvoto.common.account.AccountHelper;
import mobi.ralvoto.guide.net.RalvotoApi;

import org.ralvoto.messages.acc.util.AvatarLoader;
import org.ralvoto.messages.xmpp.ImageEntry;
import org.ralvoto.messages7.R;

public class OnlineAvatarChooseActivity extends AbsSettingsActivity implements RadioGroup.OnCheckedChangeListener {
    /**
     * Result code passed to setResult in returnAvatar.
     */
    public static final int CHOOSE_RESULT = 10;
    /**
     * Per-category avatar lists; in a() each one is passed to its own AvatarGridAdapter.
     */
    final List maskAvatars = new ArrayList();
    final List girlAvatars = new ArrayList();
    final List aestheticAvatars = new ArrayList();
    final List boyAvatars = new ArrayList();
    final List cartoonAvatars = new ArrayList();
    final List babyAvatars = new ArrayList();
    final List petAvatars = new ArrayList();
    final List sceneryAvatars = new ArrayList();
    /**
     * Index of the selected tab, 0 to 7; it also indexes gridAdapters.
     */
    int currentIndex = 0;
    /**
     * Tab buttons in the same order as the pages, used by updateButtonColors.
     */
    private final List radioButtons = new ArrayList();
    Handler uiHandler = new AvatarHandler(this);
    String accountId;
    String accountName;
    Bitmap grayAvatar;
    AvatarLoader avatarManager;
    /**
     * Prefix joined to each entry's thumbnailFile to build the URL returned to the caller.
     */
    String thumbnailBaseUrl;
    /**
     * Page roots in category order, each tagged with its category name.
     */
    ArrayList pageViews;
    ArrayList gridAdapters;
    private Context appContext;
    private RadioGroup categoryGroup;
    private HorizontalScrollView tabScroll;
    private ImageView sliderImage;
    LinearLayout loadingLayout;
    private ViewPager avatarPager;
    RadioButton maskButton;
    RadioButton girlButton;
    RadioButton boyButton;
    RadioButton cuteBabyButton;
    RadioButton petButton;
    RadioButton cartoonButton;
    RadioButton landscapeButton;
    RadioButton aestheticButton;
    /**
     * The slider's last x offset; the next tab animation starts from it.
     */
    private float sliderX;

    // Returns the chosen avatar to the caller and closes the screen
    static void returnAvatar(OnlineAvatarChooseActivity activity, ImageEntry entry) {
        Intent intent = new Intent();
        intent.putExtra("entryId", entry.entryId);
        // The extra key is spelled "thiumbnailUrl" here, so the caller must read that exact key.
        intent.putExtra("thiumbnailUrl", activity.thumbnailBaseUrl + entry.thumbnailFile);
        activity.setResult(CHOOSE_RESULT, intent);
        activity.finish();
    }

    @Override
    protected final void a() {
        // Builds every page before the pager is created, because the pager adapter and the tab
        // indices depend on pageViews and gridAdapters being complete and in order.
        appContext = this.getApplicationContext();
        setTheme(R.style.theme_end);
        setTitle(appContext.getResources().getString(R.string.em_gc_online_photo_choose_titlt));
        grayAvatar = ((BitmapDrawable) getResources().getDrawable(R.drawable.euc_avatar_gray)).getBitmap();
        pageViews = new ArrayList();
        gridAdapters = new ArrayList();

        // Each block follows the same pattern: inflate a grid page, tag it, append an adapter for
        // the category list, set the newest adapter on the grid, and append the page. The order
        // mask, girl, boy, baby, pet, cartoon, scenery, aesthetic must match the tab indices in
        // onCheckedChanged.
        View gridRoot = getLayoutInflater().inflate(R.layout.online_group_phote_gridview, null);
        gridRoot.setTag("mask");
        gridAdapters.add(new AvatarGridAdapter(this, appContext, maskAvatars));
        GridView avatarGrid = (GridView) gridRoot.findViewById(R.id.child_grid);
        avatarGrid.setAdapter((ListAdapter) gridAdapters.get(gridAdapters.size() - 1));
        pageViews.add(gridRoot);

        gridRoot = getLayoutInflater().inflate(R.layout.online_group_phote_gridview, null);
        gridRoot.setTag("girl");
        gridAdapters.add(new AvatarGridAdapter(this, appContext, girlAvatars));
        avatarGrid = (GridView) gridRoot.findViewById(R.id.child_grid);
        avatarGrid.setAdapter((ListAdapter) gridAdapters.get(gridAdapters.size() - 1));
        pageViews.add(gridRoot);

        gridRoot = getLayoutInflater().inflate(R.layout.online_group_phote_gridview, null);
        gridRoot.setTag("boy");
        gridAdapters.add(new AvatarGridAdapter(this, appContext, boyAvatars));
        avatarGrid = (GridView) gridRoot.findViewById(R.id.child_grid);
        avatarGrid.setAdapter((ListAdapter) gridAdapters.get(gridAdapters.size() - 1));
        pageViews.add(gridRoot);

        gridRoot = getLayoutInflater().inflate(R.layout.online_group_phote_gridview, null);
        gridRoot.setTag("baby");
        gridAdapters.add(new AvatarGridAdapter(this, appContext, babyAvatars));
        avatarGrid = (GridView) gridRoot.findViewById(R.id.child_grid);
        avatarGrid.setAdapter((ListAdapter) gridAdapters.get(gridAdapters.size() - 1));
        pageViews.add(gridRoot);

        gridRoot = getLayoutInflater().inflate(R.layout.online_group_phote_gridview, null);
        gridRoot.setTag("pet");
        gridAdapters.add(new AvatarGridAdapter(this, appContext, petAvatars));
        avatarGrid = (GridView) gridRoot.findViewById(R.id.child_grid);
        avatarGrid.setAdapter((ListAdapter) gridAdapters.get(gridAdapters.size() - 1));
        pageViews.add(gridRoot);

        gridRoot = getLayoutInflater().inflate(R.layout.online_group_phote_gridview, null);
        gridRoot.setTag("cartoon");
        gridAdapters.add(new AvatarGridAdapter(this, appContext, cartoonAvatars));
        avatarGrid = (GridView) gridRoot.findViewById(R.id.child_grid);
        avatarGrid.setAdapter((ListAdapter) gridAdapters.get(gridAdapters.size() - 1));
        pageViews.add(gridRoot);

        gridRoot = getLayoutInflater().inflate(R.layout.online_group_phote_gridview, null);
        gridRoot.setTag("scenery");
        gridAdapters.add(new AvatarGridAdapter(this, appContext, sceneryAvatars));
        avatarGrid = (GridView) gridRoot.findViewById(R.id.child_grid);
        avatarGrid.setAdapter((ListAdapter) gridAdapters.get(gridAdapters.size() - 1));
        pageViews.add(gridRoot);

        gridRoot = getLayoutInflater().inflate(R.layout.online_group_phote_gridview, null);
        gridRoot.setTag("aesthetic");
        gridAdapters.add(new AvatarGridAdapter(this, appContext, aestheticAvatars));
        avatarGrid = (GridView) gridRoot.findViewById(R.id.child_grid);
        avatarGrid.setAdapter((ListAdapter) gridAdapters.get(gridAdapters.size() - 1));
        pageViews.add(gridRoot);

        View rootView = LayoutInflater.from(this).inflate(R.layout.onlinephoto_choose_activity,
                null);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        params.topMargin = IosLikeConstant.TITLE_BAR_HEIGHT + IosLikeConstant.ITEM_TOP_MARGIN;

        this.addLinearView(rootView);

        categoryGroup = (RadioGroup) this.findViewById(R.id.radioGroup);
        maskButton = (RadioButton) this.findViewById(R.id.btn_mask);
        girlButton = (RadioButton) this.findViewById(R.id.btn_girl);
        boyButton = (RadioButton) this.findViewById(R.id.btn_boy);
        cuteBabyButton = (RadioButton) this.findViewById(R.id.btn_cutebaby);
        petButton = (RadioButton) this.findViewById(R.id.btn_pet);
        cartoonButton = (RadioButton) this.findViewById(R.id.btn_cartoon);
        landscapeButton = (RadioButton) this.findViewById(R.id.btn_landcape);
        aestheticButton = (RadioButton) this.findViewById(R.id.btn_aesthetic);
        sliderImage = (ImageView) this.findViewById(R.id.iv_slider);
        loadingLayout = (LinearLayout) this.findViewById(R.id.ll_anim_loading);
        // Added in tab index order so that updateButtonColors can colour button i for page i.
        radioButtons.add(maskButton);
        radioButtons.add(girlButton);
        radioButtons.add(boyButton);
        radioButtons.add(cuteBabyButton);
        radioButtons.add(petButton);
        radioButtons.add(cartoonButton);
        radioButtons.add(landscapeButton);
        radioButtons.add(aestheticButton);
        tabScroll = (HorizontalScrollView) this.findViewById(R.id.horizontalScrollView);
        avatarPager = (ViewPager) this.findViewById(R.id.pager);
        avatarPager.setAdapter(new AvatarPagerAdapter(this, (byte) 0));
        categoryGroup.setOnCheckedChangeListener(this);
        avatarPager.setOnPageChangeListener(new AvatarPageChangeListener(this, (byte) 0));

        // Starts on the mask page; sliderX is then read from the checked button, so it holds the
        // rdo0 offset.
        maskButton.setChecked(true);
        avatarPager.setCurrentItem(0);
        sliderX = getSliderOffset();

        accountId = AccountHelper.getAccountId(appContext);
        accountName = AccountHelper.getUserName(appContext);

        avatarManager = AvatarLoader.getInstance(appContext);

        // Without a network, the error dialog is shown and the loading task is never started.
        if (!RalvotoApi.isNetworkAvailable(this)) {
            showNetworkError();
        } else
            new AvatarListLoadTask(this).execute();
    }

    /**
     * Returns the dimension of whichever tab is checked, or 0 if none is. A RadioGroup keeps only
     * one checked, so the order of the tests does not change the result.
     */
    private float getSliderOffset() {
        return girlButton.isChecked() ? getResources().getDimension(R.dimen.rdo1) :
                boyButton.isChecked() ? getResources().getDimension(R.dimen.rdo2) :
                        cuteBabyButton.isChecked() ? getResources().getDimension(R.dimen.rdo3) :
                                petButton.isChecked() ? getResources().getDimension(R.dimen.rdo4) :
                                        cartoonButton.isChecked() ? getResources().getDimension(R.dimen.rdo5) :
                                                landscapeButton.isChecked() ? getResources().getDimension(R.dimen.rdo6) :
                                                        aestheticButton.isChecked() ? getResources().getDimension(R.dimen.rdo7) :
                                                                maskButton.isChecked() ? getResources().getDimension(R.dimen.rdo0) : 0;
    }

    @Override
    public void onCheckedChanged(RadioGroup group,
                                 int checkedId) {
        // Each tab id maps to its slider x dimension and its page index; unknown ids are ignored.
        switch (checkedId) {
            case R.id.btn_mask:
                selectTab(getResources().getDimension(R.dimen.rdo0), 0);
                break;
            case R.id.btn_girl:
                selectTab(getResources().getDimension(R.dimen.rdo1), 1);
                break;
            case R.id.btn_boy:
                selectTab(getResources().getDimension(R.dimen.rdo2), 2);
                break;
            case R.id.btn_cutebaby:
                selectTab(getResources().getDimension(R.dimen.rdo3), 3);
                break;
            case R.id.btn_pet:
                selectTab(getResources().getDimension(R.dimen.rdo4), 4);
                break;
            case R.id.btn_cartoon:
                selectTab(getResources().getDimension(R.dimen.rdo5), 5);
                break;
            case R.id.btn_landcape:
                selectTab(getResources().getDimension(R.dimen.rdo6), 6);
                break;
            case R.id.btn_aesthetic:
                selectTab(getResources().getDimension(R.dimen.rdo7), 7);
                break;
            default:
                break;
        }
    }

    /**
     * Animates the slider from the previous sliderX to clickX. fillAfter keeps it drawn at the end
     * point, although its layout position does not move.
     */
    private void selectTab(float clickX, int tabIndex) {
        currentIndex = tabIndex;
        AnimationSet anim = new AnimationSet(true);
        TranslateAnimation trans = new TranslateAnimation(sliderX, clickX, 0, 0);
        anim.addAnimation(trans);
        anim.setFillBefore(false);
        anim.setFillAfter(true);
        anim.setDuration(100);
        sliderImage.startAnimation(anim);
        avatarPager.setCurrentItem(tabIndex);
        // Read back from the checked button, which onCheckedChanged guarantees is the new tab, so
        // the next animation starts where this one ended.
        sliderX = getSliderOffset();
        // Scrolls the tab row so the selected tab sits one rdo2 width in from the left. For
        // example, if rdo4 resolves to 400 px and rdo2 to 200 px, choosing pet scrolls to x = 200.
        tabScroll.smoothScrollTo((int) sliderX - (int) getResources().getDimension(R.dimen.rdo2), 0);
        ((AvatarGridAdapter) gridAdapters.get(currentIndex)).notifyDataSetChanged();
        updateButtonColors(tabIndex);
    }

    /**
     * Colours the selected tab blue (0xff007aff) and every other tab black.
     */
    private void updateButtonColors(int position) {
        for (int i = 0; i < radioButtons.size(); i++)
            if (position == i)
                ((RadioButton) radioButtons.get(i)).setTextColor(0xff007aff);
            else
                ((RadioButton) radioButtons.get(i)).setTextColor(0xff000000);
    }

    /**
     * Tips dialog with the network error text; its button is handled by FinishClickListener2.
     */
    final void showNetworkError() {
        IPhoneDialogUtil.showTipsDialog(this, R.string.em_network_error,
                R.string.em_network_error_descrip, new FinishClickListener2(this));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the shared loader when the screen goes away.
        avatarManager.clear();
    }
}
