/*
 * Collects a new or changed enhanced password. It shows a screen with two password fields and a
 * Next button, and later hands the finished password back to its caller. The usage extra picks SET
 * or CHANGE and, with it, the default title. The Next listener is built with this activity, so it
 * has package access to the fields. When a request made with PASSWORD_PATTERN_RESULT comes back,
 * its password extra becomes this activity's OK result, while a cancel from any request cancels
 * this screen as well.
 */
package org.ralvoto.messages.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.belrotor.ioslikeui.AbsSettingsActivity;
import cn.belrotor.ioslikeui.IosLikeConstant;

import org.ralvoto.messages.util.MessageUtils;
import org.ralvoto.messages.util.MessageUtils2;
import org.ralvoto.messages7.R;

public class EnhancedPasswordCipherActivity extends AbsSettingsActivity {
    /**
     * Values of the usage extra; when the extra is absent, usage defaults to SET.
     */
    final static public int SET = 1;
    final static public int CHANGE = 0;
    /**
     * Request code whose result carries the final password back through onActivityResult.
     */
    final static public int PASSWORD_PATTERN_RESULT = 100;
    TextView passwordField = null;
    TextView passwordAgainField = null;

    String ralvotoId;
    int usage;
    int titleId;

    @Override
    final protected void a() {
        ralvotoId = MessageUtils2.getEmail(this);
        // finish() only schedules the close, so the rest of setup still runs when there is no id;
        // the code below must not depend on ralvotoId.
        if (ralvotoId == null) {
            Toast.makeText(this, R.string.em_no_ralvoto_id, Toast.LENGTH_SHORT).show();
            finish();
        }

        enableRightButton(true, getResources().getString(R.string.em_next),
                nextClickListener);
        
        Intent intent = getIntent();
        this.usage = intent.getIntExtra("usage", SET);
        
        // A usage that is neither SET nor CHANGE leaves titleId at 0 before it reaches getString.
        if (usage == SET) {
            titleId = intent.getIntExtra("title_id", R.string.em_new_enhanced_password);
        }
        else if (usage == CHANGE) {
            titleId = intent.getIntExtra("title_id", R.string.em_change_enhanced_password);
        }
        
        // Inflated with a null root, so the XML root's layout params are dropped and explicit ones
        // are supplied; the top margin keeps the content below the title bar.
        View mainView = LayoutInflater.from(this).inflate(
                R.layout.activity_enhancedpasswordcipher, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.topMargin = IosLikeConstant.TITLE_BAR_HEIGHT + IosLikeConstant.ITEM_TOP_MARGIN;
        addLinearView(mainView, params);

        setTitle(getResources().getString(titleId));

        // Looked up only after addLinearView has attached the inflated layout, because the
        // activity's findViewById searches attached views.
        passwordField = (TextView) this.findViewById(R.id.passwd);
        passwordAgainField = (TextView) this.findViewById(R.id.passwd_again);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancel from any request ends this screen with RESULT_CANCELED and an empty intent,
        // before the request code is even checked.
        if (resultCode == Activity.RESULT_CANCELED) {
            this.setResult(Activity.RESULT_CANCELED, new Intent());
            this.finish();
            return;
        }

        switch(requestCode) {
            case PASSWORD_PATTERN_RESULT:
                // Only the password extra is copied into a fresh intent, so other extras in the
                // returned data are not forwarded to the caller.
                String password = data.getStringExtra("password");
                Intent intent = new Intent();
                intent.putExtra("password", password);
                this.setResult(Activity.RESULT_OK, intent);
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Built during field initialisation with this activity, so the Next handler can later read the
     * password fields.
     */
    private final View.OnClickListener nextClickListener =
        new PasswordSetClickListener(this);

    @Override
    public void setTitle(CharSequence title) {
        // Writes the same text into both title views; the px dimension goes through
        // MessageUtils.pxToSp because TextView.setTextSize(float) takes sp.
        TextView titleView = (TextView) findViewById(R.id.title);
        titleView.setText(title);
        titleView.setTextSize(MessageUtils.pxToSp(this,
                getResources().getDimension(R.dimen.ios_activity_title_size)));
        titleView.setTextColor(getResources().getColor(R.color.ios_navigation_bar_title_color));

        TextView titleAlpha = (TextView) findViewById(R.id.titleAlpha);
        titleAlpha.setText(title);
    }
}
