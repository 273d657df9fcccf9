/*
 * Confirms the enhanced password on a screen tied to a message URI, which is passed as the
 * messageUri extra. The user either draws a pattern or types into a password field. The screen
 * reuses the input layout and, like the input screen, wires the Pattern view, the text field and a
 * bottom redraw bar to handlers that each receive this activity. fillSegments and reorderPassword
 * share the segments array: the first deals a hash into nine parts, and the second joins those
 * parts in a listed order into reorderedPassword.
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

public class EnhancedPasswordPgpConfirmActivity extends AbsSettingsActivity {
    Pattern patternView = null;
    TextView passwordField = null;
    /**
     * Buffers indexed 0 to 8 that stay null until fillSegments runs, so reorderPassword must
     * follow it.
     */
    final StringBuffer[] segments = new StringBuffer[9];
    String pendingPassword = null;
    String messageUri;
    String ralvotoId;
    StringBuffer reorderedPassword;

    private int titleId;

    @Override
    final protected void a() {
        ralvotoId = MessageUtils2.getEmail(this);
        if (ralvotoId == null) {
            Toast.makeText(this, R.string.em_no_ralvoto_id, Toast.LENGTH_SHORT).show();
            finish();
        }

        Intent intent = getIntent();
        titleId = intent.getIntExtra("title_id",
                R.string.em_confirm_enhanced_password);
        // Null when the extra is absent; here it is only stored for the listeners to read.
        messageUri = intent.getStringExtra("messageUri");

        // Runs before mainView is attached, so the title views must come from the base layout.
        setTitle(getResources().getString(titleId));

        View mainView = LayoutInflater.from(this).inflate(
                R.layout.activity_enhancedpassword_input, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Screens that MessageUtils2.getScreenHeight reports at 320 or less get a top margin
        // without the extra item margin.
        if (MessageUtils2.getScreenHeight(this) <= 320) {
            params.topMargin = IosLikeConstant.TITLE_BAR_HEIGHT;
        }
        else {
            params.topMargin = IosLikeConstant.TITLE_BAR_HEIGHT + IosLikeConstant.ITEM_TOP_MARGIN;
        }
        // Leaves room for the bottom bar, whose height is set to the same value below.
        params.bottomMargin = IosLikeConstant.TITLE_BAR_HEIGHT;
        addLinearView(mainView, params);

        View bottomView =  LayoutInflater.from(this).inflate(R.layout.about_bottom_layout, null);
        TextView bottomText = (TextView)bottomView.findViewById(R.id.about_bottom_title);
        bottomText.setText(getResources().getString(R.string.em_pattern_redraw));
        bottomText.setTextSize(TypedValue.COMPLEX_UNIT_PX, IosLikeConstant.ITEM_TEXT_SIZE);
        bottomView.setOnClickListener(new PgpClearClickListener(this));
        RelativeLayout layout = (RelativeLayout) this.findViewById(R.id.ioslikeui_settings_main);
        RelativeLayout.LayoutParams bottomviewParams =
            new RelativeLayout.LayoutParams(
            LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        bottomviewParams.height = IosLikeConstant.TITLE_BAR_HEIGHT;
        bottomviewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layout.addView(bottomView, bottomviewParams);

        patternView = (Pattern) this.findViewById(R.id.pattern);
        passwordField = (TextView) this.findViewById(R.id.passwd);

        // Listeners are wired only after both views have been looked up in the attached layout.
        patternView.setOnCompleteListener(patternCompleteListener);
        passwordField.addTextChangedListener(passwordWatcher);
    }

    final View.OnClickListener clickListener =
            new PgpConfirmClickListener(this);

    private final PatternCompleteListener patternCompleteListener =
            new PgpConfirmCallback(this);

    private final TextWatcher passwordWatcher =
            new PgpConfirmTextWatcher(this);

    // Deals the characters of the hash round-robin into nine segments.
    void fillSegments(final String hash) {
        int length = hash.length();
        // Every segment starts empty on each call, so an earlier hash does not linger.
        for (int i = 0; i < 9; ++i) {
            segments[i] = null;
            segments[i] = new StringBuffer();
        }
        for (int i = 0; i < length; ++i) {
            // Example: for 0123456789ABCDEFGH, segment i gets the characters at i and i+9, so
            // segment 0 is 09 and segment 8 is 8H.
            segments[i % 9].append(hash.charAt(i));
        }
    }

    // Joins the segments in the order of the comma-separated indexes.
    void reorderPassword(final String order) {
        // Indexes must be integers from 0 to 8, otherwise parsing or the array lookup throws. With
        // the segments above, order 8,0 yields 8H + 09 = 8H09.
        String[] indexes = order.split(",");
        int length = indexes.length;
        reorderedPassword = null;
        // Starts from an empty buffer, so only this order's result is kept.
        reorderedPassword = new StringBuffer();
        for (int i = 0; i < length; ++i) {
            reorderedPassword.append(segments[Integer.parseInt(indexes[i])].toString());
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        // Puts the same title in both views, with the size converted from px to sp for
        // setTextSize(float).
        TextView titleView = (TextView) findViewById(R.id.title);
        titleView.setText(title);
        titleView.setTextSize(MessageUtils.pxToSp(this,
                getResources().getDimension(R.dimen.ios_activity_title_size)));
        titleView.setTextColor(getResources().getColor(R.color.ios_navigation_bar_title_color));

        TextView titleAlpha = (TextView) findViewById(R.id.titleAlpha);
        titleAlpha.setText(title);
    }
}
