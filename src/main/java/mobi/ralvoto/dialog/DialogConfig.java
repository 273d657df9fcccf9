/*
 * Collects every look-and-behaviour setting for a dialog as public fields with defaults, then
 * copies them all onto an RalvotoDialog in apply(). Callers construct it, call setDialog, adjust
 * fields, then call apply(). The default button listeners keep a reference to this object and read
 * its dialog field only when clicked, so they dismiss whichever dialog was set most recently. By
 * default the four visibility flags are off, the dialog is not cancelable and no cancel listener
 * is set.
 */
package mobi.ralvoto.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;

import mobi.ralvoto.res.ColorIds;
import mobi.ralvoto.res.StringIds;

/**
 * Holds every setting for an RalvotoDialog; apply() pushes them onto the dialog in one pass, so
 * fields changed afterwards take effect only on the next apply().
 */
public final class DialogConfig {
    public View customView = null;
    public int customViewHeight = 120;

    /**
     * positiveText and positiveTextRes both reach the dialog in apply(), the text first and the
     * resource id second, each with positiveListener; the negative button follows the same
     * pairing.
     */
    public String positiveText = null;
    public int positiveTextRes = StringIds.positiveButtonText;
    public int positiveTextColor = ColorIds.buttonText;

    /**
     * Package-private so the button listeners can read it; it stays null until setDialog is
     * called, and until then a click does nothing while apply() fails.
     */
    Dialog dialog;
    public int positiveColor = Color.rgb(0, 122, 255); /* #007AFF */
    public String negativeText = null;
    public int negativeTextRes = StringIds.negativeButtonText;
    public int negativeTextColor = ColorIds.buttonText;
    public int negativeColor = Color.rgb(0, 122, 255); /* #007AFF */
    /**
     * The neutral and extra buttons have no plain-text field, only a resource id, which defaults
     * to 0.
     */
    public int neutralTextRes = 0;
    public int neutralTextColor = ColorIds.buttonText;
    public int neutralColor = Color.rgb(0, 122, 255); /* #007AFF */
    public int extraTextRes = 0;
    public int extraTextColor = ColorIds.buttonText;
    public int extraColor = Color.rgb(0, 122, 255); /* #007AFF */
    public int alpha = 255;
    public float textSize = 18.0f;
    public int gravity = 0;
    public int titleRes = 0;
    public int titleGravity = 0;
    public int maxLines = 3;
    public int lines = 0;
    /**
     * message and title default to empty strings and titleRes to 0; apply() sends titleRes through
     * setTitle before title goes through setTitleText.
     */
    public String message = "";
    public String title = "";
    public boolean buttonsVisible = false;
    public boolean neutralVisible = false;
    public boolean positiveVisible = false;
    public boolean negativeVisible = false;
    public boolean emojiEnabled = true;
    public boolean outsideTouchable = false;
    /**显示默认的确定按钮的监听器*/
    public View.OnClickListener positiveListener = new PositiveButtonListener(this);
    /**
     * Each default button listener only dismisses config.dialog; to add behaviour, replace the
     * field before apply(), since apply() hands the listener over together with the button's text.
     */
    public View.OnClickListener negativeListener = new NegativeButtonListener(this);
    public View.OnClickListener neutralListener = new NeutralButtonListener(this);
    public View.OnClickListener extraListener = new ExtraButtonListener(this);
    /**
     * The default dismiss listener reacts with nothing; apply() installs it last, after the custom
     * view, alpha, text size and outside-touch settings.
     */
    public DialogInterface.OnDismissListener dismissListener = new EmptyDismissListener(this);
    /**对话框取消的监听*/
    public DialogInterface.OnCancelListener cancelListener = null;
    /**对话框是否可以被取消*/
    public boolean cancelable = false;

    private final Context context;

    /**
     * Only stores the context; no dialog is created or touched here.
     */
    public DialogConfig(Context context) {
        this.context = context;
    }

    /**
     * Must come before apply(); calling it again points this configuration, and with it the
     * default listeners, at another dialog.
     */
    public final void setDialog(Dialog dialog) {
        this.dialog = dialog;
    }

    /**
     * The dialog must be an RalvotoDialog or the casts throw ClassCastException, and it must be set
     * first or the calls fail on null.
     */
    public final void apply() {
        ((RalvotoDialog)this.dialog).setPositiveText(this.positiveText, this.positiveListener);
        ((RalvotoDialog)this.dialog).setPositiveTextRes(this.positiveTextRes, this.positiveListener);
        ((RalvotoDialog)this.dialog).setPositiveTextColor(this.positiveTextColor);
        ((RalvotoDialog)this.dialog).setPositiveColor(this.positiveColor);
        ((RalvotoDialog)this.dialog).setButtonsVisible(this.buttonsVisible);
        ((RalvotoDialog)this.dialog).setNegativeText(this.negativeText, this.negativeListener);
        ((RalvotoDialog)this.dialog).setNegativeTextRes(this.negativeTextRes, this.negativeListener);
        ((RalvotoDialog)this.dialog).setNegativeTextColor(this.negativeTextColor);
        ((RalvotoDialog)this.dialog).setNegativeColor(this.negativeColor);
        ((RalvotoDialog)this.dialog).setPositiveVisible(this.positiveVisible);
        ((RalvotoDialog)this.dialog).setNeutralTextRes(this.neutralTextRes, this.neutralListener);
        ((RalvotoDialog)this.dialog).setNeutralTextColor(this.neutralTextColor);
        ((RalvotoDialog)this.dialog).setNeutralColor(this.neutralColor);
        ((RalvotoDialog)this.dialog).setNeutralVisible(this.neutralVisible);
        ((RalvotoDialog)this.dialog).setExtraTextRes(this.extraTextRes, this.extraListener);
        ((RalvotoDialog)this.dialog).setExtraTextColor(this.extraTextColor);
        ((RalvotoDialog)this.dialog).setExtraColor(this.extraColor);
        ((RalvotoDialog)this.dialog).setNegativeVisible(this.negativeVisible);
        ((RalvotoDialog)this.dialog).setGravity(this.gravity);
        ((RalvotoDialog)this.dialog).setMessage(this.message);
        ((RalvotoDialog)this.dialog).setMaxLines(this.maxLines);
        ((RalvotoDialog)this.dialog).setLines(this.lines);
        ((RalvotoDialog)this.dialog).setTitle(this.titleRes);
        ((RalvotoDialog)this.dialog).setTitleText(this.title);
        ((RalvotoDialog)this.dialog).setEmojiEnabled(this.emojiEnabled);
        ((RalvotoDialog)this.dialog).setTitleGravity(this.titleGravity);
        ((RalvotoDialog)this.dialog).setOnCancelListener(this.cancelListener);
        ((RalvotoDialog)this.dialog).setCancelable(this.cancelable);
        ((RalvotoDialog)this.dialog).setCustomView(this.customView);
        ((RalvotoDialog)this.dialog).setCustomViewHeight(this.customViewHeight);
        ((RalvotoDialog)this.dialog).setAlpha(this.alpha);
        ((RalvotoDialog)this.dialog).setTextSize(this.textSize);
        ((RalvotoDialog)this.dialog).setOutsideTouchable(this.outsideTouchable);
        ((RalvotoDialog)this.dialog).setDismissListener(this.dismissListener);
    }
}
