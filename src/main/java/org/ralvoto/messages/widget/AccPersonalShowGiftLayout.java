/*
 * Shows up to five received gifts as rows of a name and a count under a caption with an arrow
 * icon, and hides itself when none can be shown. The constructor inflates the child layout into
 * this view. onFinishInflate then looks up each row, icon, count and caption view and styles the
 * caption and arrow, so every later call depends on it having run. Callers hand in the gift list
 * with setGifts and then call initUI with a map from gift id to gift details. initUI resets all
 * five rows to hidden and fills them from the list in order.
 */
package org.ralvoto.messages.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.belrotor.ioslikeui.IosLikeConstant;
import cn.belrotor.ioslikeui.display.DisplayUtil;
import cn.belrotor.ioslikeui.display.IconDrawables;

import java.util.ArrayList;
import java.util.Map;

import mobi.ralvoto.emoji.EmojiManager;

import org.ralvoto.messages.util.DebugLog;
import org.ralvoto.messages.util.MessageUtils2;
import org.ralvoto.messages.xmpp.GiftRecord;
import org.ralvoto.messages.xmpp.GiftInfo;
import org.ralvoto.messages7.R;

public class AccPersonalShowGiftLayout extends LinearLayout{
	
	/**
	 * Loaded in onFinishInflate and applied by setTypeface; it is null until then.
	 */
	private Typeface typeface;
	
	private final Context context;
	private TextView topCaption;
	private ImageView arrowIcon;
	private RelativeLayout gift1Layout;
	private RelativeLayout gift2Layout;
	private RelativeLayout gift3Layout;
	private RelativeLayout gift4Layout;
	private RelativeLayout gift5Layout;
	private TextView gift1Icon;
	private TextView gift2Icon;
	private TextView gift3Icon;
	private TextView gift4Icon;
	private TextView gift5Icon;
	private TextView charisma1Num;
	private TextView charisma2Num;
	private TextView charisma3Num;
	private TextView charisma4Num;
	private TextView charisma5Num;
	
	/**
	 * initUI casts each element to GiftRecord and reads only the first five entries.
	 */
	private ArrayList gifts;
	
	/**
	 * initUI sets this when it fills at least one row, and on the last loop pass it decides
	 * whether the whole layout is shown.
	 */
	private boolean hasVisibleGift;
	
	
	public AccPersonalShowGiftLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		this.context = context;
		
		LayoutInflater inflater = LayoutInflater.from(context);
		// The rows are attached to this view, so the findViewById calls in onFinishInflate can see
		// them.
		inflater.inflate(R.layout.acc_personal_show_gift_layout, this);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		typeface = DisplayUtil.getLightTypeface(this.context);
		
		topCaption = (TextView)findViewById(R.id.top_cap);
		arrowIcon = (ImageView)findViewById(R.id.item_arrow);
		
		gift1Layout = (RelativeLayout)findViewById(R.id.gift1_layout);
		gift2Layout = (RelativeLayout)findViewById(R.id.gift2_layout);
		gift3Layout = (RelativeLayout)findViewById(R.id.gift3_layout);
		gift4Layout = (RelativeLayout)findViewById(R.id.gift4_layout);
		gift5Layout = (RelativeLayout)findViewById(R.id.gift5_layout);
		
		gift1Icon = (TextView)findViewById(R.id.gift1_icon);
		gift2Icon = (TextView)findViewById(R.id.gift2_icon);
		gift3Icon = (TextView)findViewById(R.id.gift3_icon);
		gift4Icon = (TextView)findViewById(R.id.gift4_icon);
		gift5Icon = (TextView)findViewById(R.id.gift5_icon);
		
		charisma1Num = (TextView)findViewById(R.id.charisma1_num);
		charisma2Num = (TextView)findViewById(R.id.charisma2_num);
		charisma3Num = (TextView)findViewById(R.id.charisma3_num);
		charisma4Num = (TextView)findViewById(R.id.charisma4_num);
		charisma5Num = (TextView)findViewById(R.id.charisma5_num);
		
		// This must run after the arrow view is found, because it reads and changes that view's
		// layout params.
		setViewArrowAndMargin(arrowIcon);
		
		setTypeface(topCaption);
		topCaption.setTextSize(TypedValue.COMPLEX_UNIT_PX, IosLikeConstant.ITEM_TITLE_DESC_TEXT_SIZE);
		topCaption.setHeight(IosLikeConstant.TITLE_BAR_HEIGHT);
		
		// The left padding lines the caption up with the item rows, and a 5 dp bottom padding
		// separates it from the first gift.
		topCaption.setPadding(IosLikeConstant.ITEM_LEFT_MARGIN, 0, 0, MessageUtils2.dpToPx(context, 5.0F));
		
	}
	
	public void setGifts(ArrayList gifts) {
		this.gifts = gifts;
	}
	
	public ArrayList getGifts(){
		return gifts;
	}
	
	/**
	 * map must not be null when the list has entries, because each record's gift id is looked up
	 * in it. A missing id or a null name leaves that row hidden.
	 */
	public void initUI(Map map) {
		hasVisibleGift = false;
		
		// All five rows are reset first, so rows filled by an earlier call don't stay visible when
		// the new list is shorter.
		gift1Layout.setVisibility(View.GONE);
		gift2Layout.setVisibility(View.GONE);
		gift3Layout.setVisibility(View.GONE);
		gift4Layout.setVisibility(View.GONE);
		gift5Layout.setVisibility(View.GONE);

		if (gifts == null || gifts.size() == 0) {
			setVisibility(View.GONE);
		} else {
			if(DebugLog.ENABLED) {
				Log.d("dbg", "initUI mGifts.size()=" + gifts.size() + " map=" + map);
			}
			// at most five gifts are shown
			int count = gifts.size() > 5 ? 5 : gifts.size();
			for (int i = 0; i < count; i++) {
				GiftRecord g = (GiftRecord) gifts.get(i);
				GiftInfo gift = (GiftInfo)map.get(g.getGiftId());
				// With 7 records, count is 5 and isLast is true at i=4. With 2 records, it is true
				// at i=1.
				boolean isLast = false;
				if(i == (count - 1)) {
					isLast = true;
				}
				String giftName = null;
				if(gift != null) {
					if(DebugLog.ENABLED) {
						Log.d("dbg", "initGiftLyaout gift.name()=" + gift.getName());
					}
					giftName = gift.getName();
				}
				// Index i picks the row, so record 0 goes to row 1 and so on. A skipped record
				// leaves a gap instead of shifting later records up.
				switch (i) {
				case 0:
					if (giftName == null) {
						gift1Layout.setVisibility(View.GONE);
						break;
					}
					gift1Layout.setVisibility(View.VISIBLE);
					gift1Icon.setText(giftName);
					// This runs after setText, so emoji in the gift name become spans on the text
					// just set.
					EmojiManager.getInstance().insertEmojiSpans(gift1Icon);
					charisma1Num.setText(""+g.getCount());
					
					hasVisibleGift = true;
					break;
				case 1:
					if (giftName == null) {
						gift2Layout.setVisibility(View.GONE);
						break;
					}
					gift2Layout.setVisibility(View.VISIBLE);
					gift2Icon.setText(giftName);
					EmojiManager.getInstance().insertEmojiSpans(gift2Icon);
					charisma2Num.setText(""+g.getCount());
					
					hasVisibleGift = true;
					break;
				case 2:
					if (giftName == null) {
						gift3Layout.setVisibility(View.GONE);
						break;
					}
					gift3Layout.setVisibility(View.VISIBLE);
					gift3Icon.setText(giftName);
					EmojiManager.getInstance().insertEmojiSpans(gift3Icon);
					charisma3Num.setText(""+g.getCount());
					
					hasVisibleGift = true;
					break;
				case 3:
					if (giftName == null) {
						gift4Layout.setVisibility(View.GONE);
						break;
					}
					gift4Layout.setVisibility(View.VISIBLE);
					gift4Icon.setText(giftName);
					EmojiManager.getInstance().insertEmojiSpans(gift4Icon);
					charisma4Num.setText(""+g.getCount());
					
					hasVisibleGift = true;
					break;
				case 4:
					if (giftName == null) {
						gift5Layout.setVisibility(View.GONE);
						break;
					}
					gift5Layout.setVisibility(View.VISIBLE);
					gift5Icon.setText(giftName);
					EmojiManager.getInstance().insertEmojiSpans(gift5Icon);
					charisma5Num.setText(""+g.getCount());
					
					hasVisibleGift = true;
					break;
				}
				// The outer visibility is decided once, after the last record. For example, if the
				// map knows none of the five ids, hasVisibleGift stays false and the layout is
				// hidden.
				if(isLast) {
					setVisibility(hasVisibleGift ? View.VISIBLE : View.GONE);
				}
			}
		}
	}

	public void setTitle(int resId) {
		topCaption.setText(resId);
	}

	/**
	 * The arrow's layout params are cast to RelativeLayout.LayoutParams, so the arrow must sit
	 * inside a RelativeLayout in the inflated XML. The right margin is then changed on that params
	 * object in place.
	 */
	private void setViewArrowAndMargin(ImageView imageview) {
	
		imageview.setBackgroundDrawable(IconDrawables
				.createTitleArrowDrawable(context));
		RelativeLayout.LayoutParams layoutParams = (android.widget.RelativeLayout.LayoutParams) imageview
				.getLayoutParams();
		layoutParams.rightMargin = IosLikeConstant.ITEM_LEFT_MARGIN;
	}
	/**
	 * Applies the item text size, the title-bar height, left padding and the light typeface to one
	 * text view. It relies on typeface already having been loaded.
	 */
	private void setViewParams(TextView textview) {
		setViewSize(textview);
		setViewHeight(textview);
		setViewMarginLeft(textview);
		setTypeface(textview);
	}
	
	private void setViewSize(TextView textview) {
		textview.setTextSize(TypedValue.COMPLEX_UNIT_PX, IosLikeConstant.ITEM_TEXT_SIZE);
	}
	
	private void setViewHeight(TextView textview) {
		textview.setHeight(IosLikeConstant.TITLE_BAR_HEIGHT);
	}
	
	/**
	 * This sets left padding, not a margin, and sets the other three sides to zero.
	 */
	private void setViewMarginLeft(View topCaption) {
		topCaption.setPadding(IosLikeConstant.ITEM_LEFT_MARGIN, 0, 0, 0);
	}
	
	private void setTypeface(TextView tv_item_caption) {
		tv_item_caption.setTypeface(typeface);
	}

	public void setArrowViewVisible(int visibility) {
		arrowIcon.setVisibility(visibility);
	}
}
