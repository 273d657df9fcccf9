/*
 * Drives the pattern-drawing step of setting or changing an enhanced password. The caller passes a
 * hash and a usage. Setup builds a screen with a stage prompt, a Pattern view and a bottom redraw
 * bar, then deals the hash into nine segments. Completed patterns go to a callback built with this
 * activity, which gives it package access to reorderPassword, hashedPassword, errorCount and
 * reorderedPassword. The redraw bar's handler gets this activity the same way.
 */
package org.ralvoto.messages.activity;

import android.content.Intent;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.belrotor.ioslikeui.AbsSettingsActivity;
import cn.belrotor.ioslikeui.IosLikeConstant;

import org.ralvoto.messages.ui.Pattern;
import org.ralvoto.messages.ui.PatternCompleteListener;
import org.ralvoto.messages.util.MessageUtils;
import org.ralvoto.messages7.R;

public class EnhancedPasswordPatternActivity extends AbsSettingsActivity {
    /**
     * Values of the usage extra; SET is used when the extra is missing.
     */
    final static public int SET = 1;
    final static public int CHANGE = 0;
    Pattern patternView = null;
    TextView stageText = null;
    int errorCount = 0;
    String hashedPassword = null;
    final StringBuffer[] segments = new StringBuffer[9];
    StringBuffer reorderedPassword;

    private int titleId;
    int usage;

    @Override
    final protected void a() {
        Intent intent = getIntent();
        // The hash extra must be present, because fillSegments calls length() on it at the end of
        // setup.
        String hash = intent.getStringExtra("hash");
        this.usage = intent.getIntExtra("usage", SET);

        // A usage that is neither value leaves titleId at 0 by the time setTitle runs.
        if (usage == SET) {
            titleId = intent.getIntExtra("title_id", R.string.em_new_enhanced_password);
        }
        else if (usage == CHANGE) {
            titleId = intent.getIntExtra("title_id", R.string.em_change_enhanced_password);
        }

        View mainView = LayoutInflater.from(this).inflate(
            R.layout.activity_enhancedpasswordpattern, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
            LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.topMargin = IosLikeConstant.TITLE_BAR_HEIGHT + IosLikeConstant.ITEM_TOP_MARGIN;
        // Equal to the bottom bar's height set below, so the pattern area does not sit under the
        // bar.
        params.bottomMargin = IosLikeConstant.TITLE_BAR_HEIGHT;
        addLinearView(mainView, params);

        View bottomView =  LayoutInflater.from(this).inflate(R.layout.about_bottom_layout, null);
        TextView bottomText = (TextView)bottomView.findViewById(R.id.about_bottom_title);
        bottomText.setText(getResources().getString(R.string.em_pattern_redraw));
        bottomText.setTextSize(TypedValue.COMPLEX_UNIT_PX, IosLikeConstant.ITEM_TEXT_SIZE);
        bottomView.setOnClickListener(new PatternClearClickListener(this));
        // The bar is pinned to the bottom of the base RelativeLayout instead of being placed
        // inside mainView.
        RelativeLayout layout = (RelativeLayout) this.findViewById(R.id.ioslikeui_settings_main);
        RelativeLayout.LayoutParams bottomviewParams =
            new RelativeLayout.LayoutParams(
            LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        bottomviewParams.height = IosLikeConstant.TITLE_BAR_HEIGHT;
        bottomviewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layout.addView(bottomView, bottomviewParams);

        patternView = (Pattern) this.findViewById(R.id.pattern);
        stageText = (TextView) this.findViewById(R.id.stage);

        patternView.setOnCompleteListener(patternCompleteListener);
        // The stage prompt starts as the draw-a-pattern text once the view has been found.
        stageText.setText(getResources().getString(R.string.em_draw_a_pattern));

        setTitle(getResources().getString(titleId));

        // Runs at the end of setup, so the segments are ready before any pattern can complete.
        fillSegments(hash);
    }

    final View.OnClickListener redrawClickListener =
        new PatternClickListener(this);

    private final PatternCompleteListener patternCompleteListener =
        new PatternInputCallback(this);

    /**
     * Resets all nine buffers, then deals the hash round-robin; for abcdefghijk, segment 0 gets
     * aj, segment 1 gets bk, and segments 2 to 8 get one letter each.
     */
    private void fillSegments(final String hash) {
        int length = hash.length();
        for (int i = 0; i < 9; ++i) {
            segments[i] = null;
            segments[i] = new StringBuffer();
        }
        for (int i = 0; i < length; ++i) {
            segments[i % 9].append(hash.charAt(i));
        }
    }

    // Joins the segments in the order of the comma-separated indexes.
    void reorderPassword(final String order) {
        // Each index must be an integer from 0 to 8. With the segments above, order 1,2 yields bk
        // + c = bkc.
        String[] indexes = order.split(",");
        int length = indexes.length;
        reorderedPassword = null;
        reorderedPassword = new StringBuffer();
        for (int i = 0; i < length; ++i) {
            reorderedPassword.append(segments[Integer.parseInt(indexes[i])].toString());
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        // Sets the same text on both title views, converting the px dimension to sp for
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
