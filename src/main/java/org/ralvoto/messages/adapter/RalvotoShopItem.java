/*
 * Displays one gift in a shop list with its price, sold count and emoji icon, and hands a tap on
 * its buy text to GiftClickListener along with the gift and extra strings. bind fills the row from
 * a GiftInfo, and unbind restores placeholder text so a recycled row shows no stale gift.
 * errNoEnoughCoins shows a confirm dialog whose class depends on screen size, and doMyCoins opens
 * the coins screen only when the XMPP service reports a login.
 */
package org.ralvoto.messages.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.RemoteException;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.belrotor.ioslikeui.IosLikeConstant;
import cn.belrotor.ioslikeui.NewRotationLoadDialog;
import cn.belrotor.ioslikeui.display.DisplayUtil;
import mobi.ralvoto.dialog.DialogUtil;
import mobi.ralvoto.emoji.EmojiManager;
import mobi.ralvoto.emoji.util.ScreenMetrics;
import org.ralvoto.messages.MmsApp;
import org.ralvoto.messages.activity.MyCoinsSettingActivity;
import org.ralvoto.messages.util.MessageUtils;
import org.ralvoto.messages.widget.AnnouncementDialog;
import org.ralvoto.messages.xmpp.GiftInfo;
import org.ralvoto.messages.xmpp.IXMPPScript;
import org.ralvoto.messages7.R;

public class RalvotoShopItem extends RelativeLayout {

    final Context context;
    private TextView priceView = null;
    private TextView soldView = null;
    private TextView buyView = null;
    private TextView iconView = null;
    /**
     * Light typeface loaded in each constructor and applied to the price, sold and buy text in
     * onFinishInflate.
     */
    private final Typeface typeface;
    NewRotationLoadDialog loadDialog = null;

    int index;
    String label = "";
    final ShopGiftHandler clickHandler;

    /**
     * Every constructor sets context, typeface and clickHandler, so all three are ready before
     * inflation finishes.
     */
    public RalvotoShopItem(final Context context)
    {
        super(context);
        this.context = context;
        typeface = DisplayUtil.getLightTypeface(this.context);
        clickHandler = new ShopGiftHandler(this);
    }

    public RalvotoShopItem(final Context context, final AttributeSet attr)
    {
        super(context, attr);
        this.context = context;
        typeface = DisplayUtil.getLightTypeface(this.context);
        clickHandler = new ShopGiftHandler(this);
    }

    public RalvotoShopItem(final Context context, final AttributeSet attr, final int defStyle)
    {
        super(context, attr, defStyle);
        this.context = context;
        typeface = DisplayUtil.getLightTypeface(this.context);
        clickHandler = new ShopGiftHandler(this);
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        priceView = (TextView) findViewById(R.id.price);
        soldView = (TextView) findViewById(R.id.sold_nr);
        buyView = (TextView) findViewById(R.id.buy);
        iconView = (TextView) findViewById(R.id.icon);
        // One load dialog is created per inflated row.
        loadDialog = new NewRotationLoadDialog(context);

        priceView.setTypeface(typeface);
        soldView.setTypeface(typeface);
        buyView.setTypeface(typeface);
        // Sizes are given in raw pixels, so the constants are applied without density scaling.
        priceView.setTextSize(TypedValue.COMPLEX_UNIT_PX, IosLikeConstant.ITEM_TITLE_DESC_TEXT_SIZE);
        soldView.setTextSize(TypedValue.COMPLEX_UNIT_PX, IosLikeConstant.ITEM_TITLE_DESC_TEXT_SIZE);
        buyView.setTextSize(TypedValue.COMPLEX_UNIT_PX, IosLikeConstant.ITEM_TEXT_SIZE);
    }

    /**
     * Price and sold count go through string resources. Each bind attaches a new
     * GiftClickListener, so a recycled row buys the gift it currently shows.
     */
    public void bind(final GiftInfo info, final String[] extraInfo){
        priceView.setText(context.getResources().getString(R.string.em_gift_price, String.valueOf(info.getPrice())));
        soldView.setText(context.getResources().getString(R.string.em_gift_sold, String.valueOf(info.getSoldCount())));
        iconView.setText(info.getIcon());
        EmojiManager.getInstance().insertEmojiSpans(iconView);
        buyView.setOnClickListener(new GiftClickListener(this, info, extraInfo));
    }

    public void unbind()
    {
        // Placeholders use "N" for both counts and a fixed default icon, with emoji spans
        // re-inserted.
        priceView.setText(context.getResources().getString(R.string.em_gift_price, "N"));
        soldView.setText(context.getResources().getString(R.string.em_gift_sold, "N"));
        iconView.setText("\uD83C\uDF81");
        EmojiManager.getInstance().insertEmojiSpans(iconView);
    }

    public void errNoEnoughCoins()
    {
        // for 240 * 240
        if(ScreenMetrics.getShortSide(context) <= 240) {
            // Screens whose short side is 240 or less get AnnouncementDialog with shop and
            // buy-coins dismiss listeners. Larger screens get DialogUtil's dialog with cancel and
            // ok buttons.
            AnnouncementDialog dialog = new AnnouncementDialog(this.context, (byte) 0);
            dialog.showConfirm(context.getResources().getString(R.string.em_no_enough_coins_dlg_title),
                    context.getResources().getString(R.string.em_no_enough_coins),
                    new ShopDismissListener(this, dialog), new BuyCoinsDismissListener(this, dialog));
        } else {
            DialogUtil.showDialog(context,
                    context.getResources().getString(R.string.em_no_enough_coins_dlg_title),
                    context.getResources().getString(R.string.em_no_enough_coins),
                    R.string.iphone_dlg_btn_cancel_str, new EmptyShopClickListener(this),
                    R.string.iphone_dlg_btn_ok_str, new CoinsClickListener(this));
        }
    }

    public void doMyCoins()
    {
        IXMPPScript xmppScript = MmsApp.getXmppScript();
        // A missing XMPP script triggers a retry broadcast, but this call still shows the error
        // dialog because the script stays null.
        if (xmppScript == null) {
            MessageUtils.sendXmppRetryBroadcast(context);
        }
        try {
            // isLoggedIn may throw RemoteException, which is only printed, so then neither the
            // activity nor a dialog appears.
            if (xmppScript != null && xmppScript.isLoggedIn()) {
                context.startActivity(new Intent(context, MyCoinsSettingActivity.class));
            } else {
                DialogUtil.showDialog(context, context.getResources().getString(R.string.em_item_dialog_title), getResources().getString(R.string.em_item_dialog_content));
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

}
