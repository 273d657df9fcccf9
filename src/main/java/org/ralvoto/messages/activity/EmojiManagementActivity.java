/*
 * Lists the installed emoji themes, lets the user pick one to apply, and opens a web page offering
 * more emoji packs. a() inflates the layout, then orders the theme packages with this app's own
 * package first. It builds a display-name list aligned index for index with that ordering and
 * marks the current theme as selected in the adapter. onItemClick maps a tapped position back to
 * the package in the same ordering.
 */
package org.ralvoto.messages.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.belrotor.client.ClientInfo;
import cn.belrotor.client.LocaleHelper;
import cn.belrotor.ioslikeui.AbsSettingsActivity;
import cn.belrotor.ioslikeui.IosLikeConstant;
import cn.belrotor.ioslikeui.display.DisplayUtil;

import java.util.ArrayList;

import mobi.ralvoto.emoji.EmojiThemeManager;
import org.ralvoto.messages.adapter.EmojiListAdapter;
import org.ralvoto.messages.util.MessageUtils;
import org.ralvoto.messages7.R;

/**
 * @class EmojiManagementActivity
 * @purpose 功能：表情管理界面
 */
public class EmojiManagementActivity extends AbsSettingsActivity implements AdapterView.OnItemClickListener {
    /**
     * Base address of the more-packs page; it ends with a query mark so getMoreRalvotoApps can
     * append its parameters directly.
     */
    private final String emojiPacksUrl = "https://www.emoji-packs.example/index.php/tools/em_emoji_packs.php?";//更多表情包页面地址

    private TextView moreView;

    private LinearLayout contentLayout;
    private ImageView selectImage;
    private TextView emojiName;
    private String currentPackage;

    private ArrayList packageNames; //theme包名列表
    private ListView emojiList;
    private EmojiListAdapter emojiAdapter;
    private EmojiThemeManager emojiManager;

    /**
     * previews and orderedPackageNames are filled together in a(), so index i of one is the
     * display name of index i of the other.
     */
    private final ArrayList previews = new ArrayList();
    private final ArrayList orderedPackageNames = new ArrayList();
    /**
     * Stays 0 when no available theme matches the current package.
     */
    private int selectedIndex = 0;

    private Typeface typeface;

    @Override
    protected final void a() {
        this.setTitle(this.getResources().getString(R.string.em_sms_emoji));

        LayoutInflater emojiLayoutInflater = LayoutInflater.from(this);
        View emojiLayout = emojiLayoutInflater.inflate(R.layout.emoji_layout_acitivity, null);
        emojiManager = EmojiThemeManager.getInstance();

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // The top margin adds the title-bar height so the content starts below the title bar.
        params.topMargin = IosLikeConstant.ITEM_TOP_MARGIN + IosLikeConstant.TITLE_BAR_HEIGHT;
        addLinearView(emojiLayout,params);

        contentLayout = (LinearLayout)findViewById(R.id.content_layout);
        selectImage = (ImageView)findViewById(R.id.select_image);
        emojiName = (TextView) findViewById(R.id.emoji_name);
        moreView = (TextView) findViewById(R.id.more_view);
        emojiList = (ListView)findViewById(R.id.emoji_list);

        moreView.setOnClickListener(moreClickListener);
        contentLayout.setOnClickListener(moreClickListener);
        emojiList.setOnItemClickListener(this);

        LinearLayout.LayoutParams contentParams = (LinearLayout.LayoutParams)contentLayout.getLayoutParams();
        contentParams.height = IosLikeConstant.TITLE_BAR_HEIGHT;
        RelativeLayout.LayoutParams moreParams = (RelativeLayout.LayoutParams)moreView.getLayoutParams();
        moreParams.height = IosLikeConstant.TITLE_BAR_HEIGHT;

        emojiName.setTextSize(0, IosLikeConstant.ITEM_TEXT_SIZE);
        moreView.setTextSize(0, IosLikeConstant.ITEM_TEXT_SIZE);
        typeface =  DisplayUtil.getLightTypeface(this.getApplicationContext());
        emojiName.setTypeface(typeface);
        moreView.setTypeface(typeface);

        currentPackage = emojiManager.getCurrentThemePackage();
        packageNames = (ArrayList) emojiManager.getAvailableThemes();
        String selfPackageName = this.getPackageName();
        // This app's own package is inserted at the front and the rest keep their order: [x, self,
        // y] becomes [self, x, y].
        for (int index=0;index<packageNames.size();index++) {
            String packageName = (String) packageNames.get(index);
            if (selfPackageName.equals(packageName)) {
                orderedPackageNames.add(0, packageName);
            } else {
                orderedPackageNames.add(packageName);
            }
        }

        for (int index=0;index<orderedPackageNames.size();index++) {
            previews.add(emojiManager.getThemeName((String) orderedPackageNames.get(index)));
            if (currentPackage.equals(orderedPackageNames.get(index)))
                selectedIndex = index;
        }

        emojiAdapter=new EmojiListAdapter(this, previews, selectedIndex, typeface);
        emojiList.setAdapter(emojiAdapter);
    }

    public void setSelectEmoji() {
        // The check mark shows only when the current theme is this app's own package; otherwise
        // the image is hidden but still takes its space.
        if (currentPackage.equals(this.getPackageName())) {
            selectImage.setVisibility(View.VISIBLE);
            selectImage.setBackgroundResource(R.drawable.share_select);
        } else {
            selectImage.setVisibility(View.INVISIBLE);
        }
    }

    public void getMoreRalvotoApps() {
        // Each parameter wraps its value in angle brackets, and the three are joined with "&"
        // after the base address.
        String clientId = "clientID=<"+ ClientInfo.getClientId(this)+">";
        String channelId = "channelID=<"+ ClientInfo.getChannel(this)+">";
        String local = "locale==<"+LocaleHelper.getLocale()+">";

        final String url = emojiPacksUrl
                + clientId + "&" + channelId
                + "&" + local;

        final Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri content_url = Uri.parse(url);
        intent.setData(content_url);

        // The exception is caught and only logged, so a device with no app to handle the address
        // leaves the user on this screen.
        try{
            startActivity(intent);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // The position indexes orderedPackageNames, which matches the adapter's order because both
        // come from the same loop in a().
        emojiAdapter.selectItem(position);
        String packageName = (String) orderedPackageNames.get(position);
        emojiManager.setTheme(packageName);
    }


    @Override
    public void setTitle(CharSequence title) {
        TextView tv = (TextView) findViewById(R.id.title);
        tv.setText(title);
        tv.setTextSize(MessageUtils.pxToSp(this, getResources().getDimension(R.dimen.ios_activity_title_size)));
        tv.setTextColor(getResources().getColor(R.color.ios_navigation_bar_title_color));

        TextView titleAlpha = (TextView) findViewById(R.id.titleAlpha);
        titleAlpha.setText(title);
    }

    /**
     * Shared by the "more" label and the whole content row, so tapping either runs the same
     * listener.
     */
    private final View.OnClickListener moreClickListener = new EmojiMoreAppsClickListener(this);
}
