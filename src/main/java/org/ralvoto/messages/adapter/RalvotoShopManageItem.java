/*
 * Displays one gift row of a shop-management list: an emoji icon and a formatted price, in a light
 * typeface at a fixed text size. bind fills the row from a GiftInfo and gives the price text and
 * delete button listeners holding that GiftInfo. unbind resets the icon and price to placeholders
 * so a reused row shows no old gift.
 */
package org.ralvoto.messages.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.belrotor.ioslikeui.IosLikeConstant;
import cn.belrotor.ioslikeui.NewRotationLoadDialog;
import cn.belrotor.ioslikeui.display.DisplayUtil;

import mobi.ralvoto.emoji.EmojiManager;
import org.ralvoto.messages.xmpp.GiftInfo;
import org.ralvoto.messages7.R;

public class RalvotoShopManageItem extends RelativeLayout {

    private TextView priceView = null;
    /**
     * Placeholder icon text shown by unbind.
     */
    public static final String DEFAULT_GIFT = "\uD83C\uDF81";
    private EditText priceInput = null;
    private TextView iconView = null;
    private Button clearButton = null;
    private Button delButton = null;
    final Context context;
    private final Typeface typeface;
    Handler handler;

    public RalvotoShopManageItem(Context context) {
        super(context);
        this.context = context;
        // Loaded in the constructor so onFinishInflate can apply it to the text views and buttons.
        typeface = DisplayUtil.getLightTypeface(this.context);
    }

    public RalvotoShopManageItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        typeface = DisplayUtil.getLightTypeface(this.context);
    }

    public RalvotoShopManageItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        typeface = DisplayUtil.getLightTypeface(this.context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        priceView = ((TextView) findViewById(R.id.price));
        iconView = ((TextView) findViewById(R.id.icon));

        delButton = (Button) findViewById(R.id.del);
        clearButton = (Button) findViewById(R.id.clear);
        priceInput = (EditText) findViewById(R.id.price_input);
        new NewRotationLoadDialog(context);
        /**ios like**/
        priceView.setTypeface(typeface);
        priceInput.setTypeface(typeface);
        delButton.setTypeface(typeface);
        clearButton.setTypeface(typeface);

        priceView.setTextSize(TypedValue.COMPLEX_UNIT_PX, IosLikeConstant.ITEM_TEXT_SIZE);
        priceInput.setTextSize(TypedValue.COMPLEX_UNIT_PX, IosLikeConstant.ITEM_TEXT_SIZE);
        delButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, IosLikeConstant.ITEM_TEXT_SIZE);
        clearButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, IosLikeConstant.ITEM_TEXT_SIZE);
        delButton.setTextColor(Color.WHITE);
        clearButton.setTextColor(Color.WHITE);
    }

    public void bind(GiftInfo bean, Handler handler) {
        this.handler = handler;
        iconView.setText(bean.getEmoji());
        // Spans are inserted after setText because they act on the text currently in the view.
        EmojiManager.getInstance().insertEmojiSpans(iconView);
        priceView.setText(context.getResources().getString(R.string.em_gift_price, String.valueOf(bean.getPrice())));
        // Opaque grey, set on every bind.
        priceView.setTextColor(0xFF8E8E93);
        priceView.setOnClickListener(new PriceClickListener(this, bean));
        delButton.setOnClickListener(new RemoveGiftClickListener(this, bean));
    }
    public void unbind() {
        iconView.setText(DEFAULT_GIFT);
        EmojiManager.getInstance().insertEmojiSpans(iconView);
        // The price shows "N" until the next bind; the listeners set by bind are not replaced
        // here.
        priceView.setText(context.getResources().getString(R.string.em_gift_price, "N") );
    }

}
