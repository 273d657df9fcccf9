/*
 * Asks the user to confirm an enhanced password, either by drawing a pattern or by typing into a
 * password field. Setup wires the Pattern view to a completion callback, the field to a text
 * watcher and a bottom bar to a redraw handler, and each of these is built with this activity.
 * fillSegments and reorderPassword form a two-step transform that shares state through fields: a
 * hash is dealt into nine segments, then the segments are joined in a comma-separated index order,
 * and the result is left in reorderedPassword. The correct_password extra is read into
 * correctPassword, with 0 as its default.
 */
package org.ralvoto.messages.activity;

import android.content.Intent;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.belrotor.ioslikeui.AbsSettingsActivity;
import cn.belrotor.ioslikeui.IosLikeConstant;

import org.ralvoto.messages.ui.Pattern;
import org.ralvoto.messages.ui.PatternCompleteListener;
import org.ralvoto.messages.util.MessageUtils;
import org.ralvoto.messages.util.MessageUtils2;
import org.ralvoto.messages7.R;

public class EnhancedPasswordInputActivity extends AbsSettingsActivity {
    int state = 0;
    Pattern patternView = null;
    TextView passwordField = null;
    /**
     * Nine buffers indexed 0 to 8 that stay null until fillSegments first runs, so reorderPassword
     * must come after it.
     */
    final StringBuffer[] segments = new StringBuffer[9];
    String pendingPassword = null;
    int correctPassword;
    StringBuffer reorderedPassword;
    String ralvotoId;
    private int titleId;

    @Override
    final protected void a() {
        ralvotoId = MessageUtils2.getEmail(this);
        if (ralvotoId == null) {
            Toast.makeText(this, R.string.em_no_ralvoto_id, Toast.LENGTH_SHORT).show();
            finish();
        }

        Intent intent = getIntent();
        correctPassword = intent.getIntExtra("correct_password", 0);

        titleId = intent.getIntExtra("title_id",
            R.string.em_confirm_enhanced_password);
        // Called before mainView is added, so it relies on the title views already being present
        // in the window.
        setTitle(getResources().getString(titleId));

        View mainView = LayoutInflater.from(this).inflate(
            R.layout.activity_enhancedpassword_input, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
            LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // When MessageUtils2.getScreenHeight reports 320 or less, the extra item margin is dropped
        // to save room.
        if (MessageUtils2.getScreenHeight(this) <= 320) {
            params.topMargin = IosLikeConstant.TITLE_BAR_HEIGHT;
        }
        else {
            params.topMargin = IosLikeConstant.TITLE_BAR_HEIGHT + IosLikeConstant.ITEM_TOP_MARGIN;
        }
        // Matches the height given to the bottom bar below, which keeps the content clear of it.
        params.bottomMargin = IosLikeConstant.TITLE_BAR_HEIGHT;
        addLinearView(mainView, params);

        View bottomView =  LayoutInflater.from(this).inflate(R.layout.about_bottom_layout, null);
        TextView bottomText = (TextView)bottomView.findViewById(R.id.about_bottom_title);
        bottomText.setText(getResources().getString(R.string.em_pattern_redraw));
        bottomText.setTextSize(TypedValue.COMPLEX_UNIT_PX, IosLikeConstant.ITEM_TEXT_SIZE);
        bottomView.setOnClickListener(new PasswordClearClickListener(this));
        // The bar goes into the base RelativeLayout rather than mainView, so it can be pinned to
        // the bottom of the whole screen.
        RelativeLayout layout = (RelativeLayout) this.findViewById(R.id.ioslikeui_settings_main);
        RelativeLayout.LayoutParams bottomviewParams =
            new RelativeLayout.LayoutParams(
            LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        bottomviewParams.height = IosLikeConstant.TITLE_BAR_HEIGHT;
        bottomviewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layout.addView(bottomView, bottomviewParams);

        patternView = (Pattern) this.findViewById(R.id.pattern);
        passwordField = (TextView) this.findViewById(R.id.passwd);

        // Listeners are attached last, once both views have been found in the attached layout.
        patternView.setOnCompleteListener(patternCompleteListener);
        passwordField.addTextChangedListener(passwordWatcher);
    }

    final View.OnClickListener clickListener =
        new PasswordVerifyClickListener(this);

    private final PatternCompleteListener patternCompleteListener =
        new PasswordInputCallback(this);

    private final TextWatcher passwordWatcher =
        new PasswordInputTextWatcher(this);

    // Deals the characters of the hash round-robin into nine segments.
    void fillSegments(final String hash) {
        int length = hash.length();
        // Each segment is replaced with an empty buffer first, so a second call does not append to
        // the previous hash.
        for (int i = 0; i < 9; ++i) {
            segments[i] = null;
            segments[i] = new StringBuffer();
        }
        // Example: for the 11-character hash abcdefghijk, segment 0 gets aj, segment 1 gets bk,
        // and segments 2 to 8 get one letter each, c through i.
        for (int i = 0; i < length; ++i) {
            segments[i % 9].append(hash.charAt(i));
        }
    }

    // Joins the segments in the order of the comma-separated indexes.
    void reorderPassword(final String order) {
        // Each index must parse as an integer from 0 to 8; parseInt throws on other text and the
        // array lookup throws on out-of-range values. With the segments above, order 2,0,1 yields
        // c + aj + bk = cajbk.
        String[] indexes = order.split(",");
        int length = indexes.length;
        // A fresh buffer is created on every call, so nothing from an earlier order carries over.
        reorderedPassword = null;
        reorderedPassword = new StringBuffer();
        for (int i = 0; i < length; ++i) {
            reorderedPassword.append(segments[Integer.parseInt(indexes[i])].toString());
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        // Both title views get the same text; the dimension is converted from px to sp because
        // setTextSize(float) takes sp.
        TextView titleView = (TextView) findViewById(R.id.title);
        titleView.setText(title);
        titleView.setTextSize(MessageUtils.pxToSp(this,
                getResources().getDimension(R.dimen.ios_activity_title_size)));
        titleView.setTextColor(getResources().getColor(R.color.ios_navigation_bar_title_color));

        TextView titleAlpha = (TextView) findViewById(R.id.titleAlpha);
        titleAlpha.setText(title);
    }
}
