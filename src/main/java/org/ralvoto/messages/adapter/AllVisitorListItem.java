/*
 * A list row view that shows one room occupant's name, mood, age, update time, level, charm badge,
 * favourite gift and avatar. Each constructor gets the light typeface and the AvatarLoader
 * instance, so they are set however the view is built. onFinishInflate looks up the child views,
 * and bind then fills them, so bind must run only after inflation.
 */
package org.ralvoto.messages.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Map;

import mobi.ralvoto.emoji.EmojiManager;
import cn.belrotor.ioslikeui.display.DisplayUtil;
import org.ralvoto.messages.acc.model.RoomOccupant;
import org.ralvoto.messages.acc.util.AccHelper;
import org.ralvoto.messages.acc.util.AvatarLoader;
import org.ralvoto.messages.util.DebugLog;
import org.ralvoto.messages.util.MessageUtils2;
import org.ralvoto.messages.xmpp.GiftInfo;
import org.ralvoto.messages7.R;

public class AllVisitorListItem extends RelativeLayout {
    private ImageView avatar;
    private ImageView gender;
    private TextView nickname;
    private TextView mood;
    private TextView age;
    private TextView time;
    private TextView level;
    private TextView charm;
    private TextView favoriteGift;
    
    /**
     * Used only to get the typeface and the loader; bind formats the date with its own context
     * parameter instead.
     */
    private final Context context;
    /**
     * Replaced on every bind and read only within bind.
     */
    private RoomOccupant visitor;
    private final Typeface typeface;
    
    private final AvatarLoader imageLoader;

    public AllVisitorListItem(Context context) {
        super(context);
        this.context = context;
        typeface = DisplayUtil.getLightTypeface(this.context);
        
        imageLoader = AvatarLoader.getInstance(this.context);
        
    }
    public AllVisitorListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        typeface = DisplayUtil.getLightTypeface(this.context);
        
        imageLoader = AvatarLoader.getInstance(this.context);
    }
    
    public AllVisitorListItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        typeface = DisplayUtil.getLightTypeface(this.context);
        
        imageLoader = AvatarLoader.getInstance(this.context);
    }
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        avatar = (ImageView) findViewById(R.id.iv_avatar);
        gender = (ImageView) findViewById(R.id.iv_gender);
        nickname = (TextView) findViewById(R.id.tv_nickname);
        mood = (TextView) findViewById(R.id.tv_mood);
        age = (TextView) findViewById(R.id.tv_age);
        time = (TextView) findViewById(R.id.tv_time);
        level = (TextView) findViewById(R.id.tv_level);
        charm = (TextView) findViewById(R.id.tv_my_charm);
        favoriteGift = (TextView) findViewById(R.id.tv_my_most_fav_gift);
        nickname.setTypeface(typeface);
        mood.setTypeface(typeface);
        age.setTypeface(typeface);
    }

    /**
     * The map is raw, so its values are cast to GiftInfo; a value of any other type would throw
     * ClassCastException.
     */
    public void bind(Context context, final RoomOccupant visitor, Bitmap avatarMaskBitmap, Map favoriteGiftsMap) {
        this.visitor = visitor;
        nickname.setText(this.visitor.getOccupantName());
        mood.setText(this.visitor.getMood());
        // Appending "" turns the value into a String, so the CharSequence overload of setText is
        // used and not the one taking a resource id.
        age.setText(this.visitor.getAge() + "");
        time.setText(MessageUtils2.convertServerDateToLocal(context, this.visitor.getUpdateTime()));
        // For example, a level of 5 is shown as "L-5".
        level.setText("L-" + visitor.getLevel());
        
        
        // icons[0] is the text resource, icons[1] the background; -1 means no charm level
        int[] icons = AccHelper.getCharmLevelIcons(visitor.getPriority());
        if (icons[0] == -1) {
        	charm.setVisibility(View.GONE);
		} else {
			charm.setBackgroundResource(icons[1]);
			// The int overload of setText is meant here: icons[0] is a string resource id.
			charm.setText(icons[0]);
			charm.setVisibility(View.VISIBLE);
		}
        
        // favoriteGiftsMap is keyed by the gift id, boxed from getRank(); a missing
        // entry, a null map, or an id of 0 or less hides the gift label.
        if (visitor.getRank() > 0 && favoriteGiftsMap != null) {
        	GiftInfo favoriteGift = (GiftInfo) favoriteGiftsMap.get(visitor.getRank());
        	DebugLog.debug("VisitorItem", "-----"+visitor.getOccupantName()+"---------giftid:"+visitor.getRank()+"------get gift "+favoriteGift);
			if (favoriteGift != null) {
				this.favoriteGift.setText(favoriteGift.getName());
				// This runs after setText because it adds spans to the text already in the view.
				EmojiManager.getInstance().insertEmojiSpans(this.favoriteGift);
				this.favoriteGift.setVisibility(View.VISIBLE);
			} else
				this.favoriteGift.setVisibility(View.GONE);

		} else
			this.favoriteGift.setVisibility(View.GONE);
        
        // Both the gender icon and the avatar are set on every bind, so a reused row gets the
        // current visitor's images.
        AccHelper.setSexIcon(gender, visitor.getCharacteristics());
        // When there is no avatar URL, the image is cleared, so a reused row does not keep the
        // avatar of the previous visitor.
        if(! TextUtils.isEmpty(visitor.getIcon())){
        	
        	imageLoader.displayAvatar(visitor.getIcon(), avatar, avatarMaskBitmap);
        } else {
        	avatar.setImageDrawable(null);
        }
    }

    /**
     * Does nothing; bind keeps nothing that needs releasing.
     */
    public void unbind() {}
}
