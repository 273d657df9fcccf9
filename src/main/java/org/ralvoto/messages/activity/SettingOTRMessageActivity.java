/*
 * Builds and runs the settings page for OTR conversations: five question fields and a
 * single-choice list of how long a conversation lasts. a() inflates the layout and then calls
 * init(). init() styles the views, loads the stored questions and stored duration from
 * HomeSettings, and marks the matching list row. The question fields start unfocusable and send
 * taps to one shared click listener; setEditTextFocus and setHint switch a field into and out of
 * editing. Picking a duration saves it at once and pushes new end times to cached OTR timer
 * entries, while typed questions are saved only when Back triggers saveValue, which then closes
 * the page.
 */
package org.ralvoto.messages.activity;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.belrotor.ioslikeui.AbsSettingsActivity;
import cn.belrotor.ioslikeui.IosLikeConstant;
import cn.belrotor.ioslikeui.IosLikeListView;
import cn.belrotor.ioslikeui.display.DisplayUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.ralvoto.messages.adapter.EmojiListAdapter;
import org.ralvoto.messages.util.ActionEntry;
import org.ralvoto.messages.util.HomeSettings;
import org.ralvoto.messages.util.MessageUtils;
import org.ralvoto.messages.util.TimedActionCache;
import org.ralvoto.messages7.R;

/**
 * Acts as its own item-click listener, registered in init on conversationTimeList.
 */
public class SettingOTRMessageActivity extends AbsSettingsActivity implements
        AdapterView.OnItemClickListener {

    private TextView otrTitleQuestions;
    private TextView conversationTimeTitle;
    private TextView firstQuestionBottomLine;
    private TextView secondQuestionBottomLine;
    private TextView threeQuestionBottomLine;
    private TextView fourQuestionBottomLine;
    private ListView conversationTimeList;
    EditText editFirstQuestion;
    EditText editSecondQuestion;
    EditText editThreeQuestion;
    EditText editFourQuestion;
    EditText editFiveQuestion;
    private EmojiListAdapter adapter;
    private View settingView;
    private Typeface typeface;
    /**
     * Row labels for the duration list, added in init in the same order as timeValues, so one row
     * position indexes both.
     */
    private final ArrayList timeLabels = new ArrayList();
    /**
     * Row currently marked in the duration list; it stays 0 when the stored duration matches no
     * entry.
     */
    private int selectedTimeIndex;
    /**
     * One hour is 60 × 60 × 1000 ms; one day is 24 of those.
     */
    private final long hourMillis = 3600000;
    private final long dayMillis = 86400000;
    /**
     * Durations behind each row: 1 h, 8 h, 1 day, 5 days, 7 days, and the month row. The month
     * row's 0 is only a placeholder until init and onResume write calculateTime() into index 5.
     */
    private final long[] timeValues = new long[]{hourMillis, hourMillis * 8, dayMillis, dayMillis * 5, dayMillis * 7,
            0};
    /**
     * One listener instance shared by the back button and all five question fields.
     */
    private final View.OnClickListener clickListener = new OtrClickListener(this);

    /**
     * Sets the title and back button, then adds the inflated layout below the title bar, offset by
     * its height plus the item margin. init() runs last because its findViewById calls find the
     * inflated views only after addView has attached them.
     */
    @Override
    protected final void a() {
        setTitle(getResources().getString(R.string.em_setting_emessage_OTREncryptedConversation));
        enableLeftButton(true, getResources().getString(R.string.return_button), clickListener);
        settingView = LayoutInflater.from(this).
                inflate(R.layout.setting_otr_layout, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.topMargin = IosLikeConstant.TITLE_BAR_HEIGHT + IosLikeConstant.ITEM_TOP_MARGIN;
        addView(settingView, params);
        init();
    }

    /**
     * Each time the window regains focus, the page scrolls back to its top.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            scrollToTop(0, 0);
        }
    }

    /**
     * Styles, fills and wires the views; it must run once, after settingView is added, since every
     * call appends six more entries to timeLabels.
     */
    public void init() {
        typeface = DisplayUtil.getLightTypeface(this);
        otrTitleQuestions = (TextView) findViewById(R.id.otr_title_questions);
        conversationTimeTitle = (TextView) findViewById(R.id.converstion_time_title);
        firstQuestionBottomLine = (TextView) findViewById(R.id.first_question_bottom_line);
        secondQuestionBottomLine = (TextView) findViewById(R.id.second_question_bottom_line);
        threeQuestionBottomLine = (TextView) findViewById(R.id.three_question_bottom_line);
        fourQuestionBottomLine = (TextView) findViewById(R.id.four_question_bottom_line);
        editFirstQuestion = (EditText) findViewById(R.id.edit_first_question);
        editSecondQuestion = (EditText) findViewById(R.id.edit_second_question);
        editThreeQuestion = (EditText) findViewById(R.id.edit_three_question);
        editFourQuestion = (EditText) findViewById(R.id.edit_four_question);
        editFiveQuestion = (EditText) findViewById(R.id.edit_five_question);
        conversationTimeList = (ListView) findViewById(R.id.converstion_time_list);
        // The sizes come from IosLikeConstant as raw pixels, so COMPLEX_UNIT_PX keeps them from
        // being scaled again as sp.
        otrTitleQuestions.setTextSize(TypedValue.COMPLEX_UNIT_PX, IosLikeConstant.ITEM_TITLE_DESC_TEXT_SIZE);
        conversationTimeTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, IosLikeConstant.ITEM_TITLE_DESC_TEXT_SIZE);
        editFirstQuestion.setHeight(IosLikeConstant.TITLE_BAR_HEIGHT);
        editSecondQuestion.setHeight(IosLikeConstant.TITLE_BAR_HEIGHT);
        editThreeQuestion.setHeight(IosLikeConstant.TITLE_BAR_HEIGHT);
        editFourQuestion.setHeight(IosLikeConstant.TITLE_BAR_HEIGHT);
        editFiveQuestion.setHeight(IosLikeConstant.TITLE_BAR_HEIGHT);
        otrTitleQuestions.setPadding(IosLikeConstant.ITEM_LEFT_MARGIN, 0, 0, IosLikeConstant.ITEM_TITLE_MARGIN);
        conversationTimeTitle.setPadding(IosLikeConstant.ITEM_LEFT_MARGIN, IosLikeConstant.ITEM_TOP_MARGIN
                , 0, IosLikeConstant.ITEM_TITLE_MARGIN);
        otrTitleQuestions.setText(getResources().getString(R.string.em_otr_question_title));
        conversationTimeTitle.setText(getResources().getString(R.string.em_otr_conversation_life_title));
        editFirstQuestion.setTypeface(typeface);
        editSecondQuestion.setTypeface(typeface);
        editThreeQuestion.setTypeface(typeface);
        editFourQuestion.setTypeface(typeface);
        editFiveQuestion.setTypeface(typeface);
        // Gives each divider line and each field the same left indent by editing its existing
        // LinearLayout params in place; the casts require LinearLayout parents.
        LinearLayout.LayoutParams llparams = (LinearLayout.LayoutParams) firstQuestionBottomLine.getLayoutParams();
        llparams.leftMargin = IosLikeConstant.ITEM_LEFT_MARGIN;
        llparams = (LinearLayout.LayoutParams) secondQuestionBottomLine.getLayoutParams();
        llparams.leftMargin = IosLikeConstant.ITEM_LEFT_MARGIN;
        llparams = (LinearLayout.LayoutParams) threeQuestionBottomLine.getLayoutParams();
        llparams.leftMargin = IosLikeConstant.ITEM_LEFT_MARGIN;
        llparams = (LinearLayout.LayoutParams) fourQuestionBottomLine.getLayoutParams();
        llparams.leftMargin = IosLikeConstant.ITEM_LEFT_MARGIN;
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) editFirstQuestion.getLayoutParams();
        layoutParams.leftMargin = IosLikeConstant.ITEM_LEFT_MARGIN;
        layoutParams = (LinearLayout.LayoutParams) editSecondQuestion.getLayoutParams();
        layoutParams.leftMargin = IosLikeConstant.ITEM_LEFT_MARGIN;
        layoutParams = (LinearLayout.LayoutParams) editThreeQuestion.getLayoutParams();
        layoutParams.leftMargin = IosLikeConstant.ITEM_LEFT_MARGIN;
        layoutParams = (LinearLayout.LayoutParams) editFourQuestion.getLayoutParams();
        layoutParams.leftMargin = IosLikeConstant.ITEM_LEFT_MARGIN;
        layoutParams = (LinearLayout.LayoutParams) editFiveQuestion.getLayoutParams();
        layoutParams.leftMargin = IosLikeConstant.ITEM_LEFT_MARGIN;

        // The last label belongs to the month row at index 5.
        timeLabels.add(getResources().getString(R.string.em_setting_emessage_password_hour_cache_time));
        timeLabels.add(getResources().getString(R.string.em_emessage_pgp_eight_time));
        timeLabels.add(getResources().getString(R.string.em_otr_conversation_one_day));
        timeLabels.add(getResources().getString(R.string.em_otr_conversation_five_day));
        timeLabels.add(getResources().getString(R.string.em_otr_conversation_one_weekday));
        timeLabels.add(getResources().getString(R.string.em_otr_conversation_month));
        // Questions one to three fall back to built-in default strings. The second key is spelled
        // otr_message_scond, and saveValue writes that same key.
        String firstQuestion = HomeSettings.getString2(this, "otr_message_first",
                getResources().getString(R.string.em_otr_first_default_question));
        String secondQuestion = HomeSettings.getString2(this, "otr_message_scond",
                getResources().getString(R.string.em_otr_second_default_question));
        String threeQuestion = HomeSettings.getString2(this, "otr_message_three",
                getResources().getString(R.string.em_otr_three_default_question));
        String fourQuestion = HomeSettings.getString2(this, "otr_message_four", null);
        String fiveQuestion = HomeSettings.getString2(this, "otr_message_five", null);
        // The first three questions appear as hints, not text, so their fields stay empty unless
        // the user types; saveValue then skips them and the stored value remains.
        editFirstQuestion.setHint(firstQuestion);
        editSecondQuestion.setHint(secondQuestion);
        editThreeQuestion.setHint(threeQuestion);

        // Custom questions four and five have no default: with nothing stored the field shows a
        // generic hint, otherwise the stored text itself, which saveValue writes back unchanged.
        if (fourQuestion == null) {
            editFourQuestion.setHint(getResources().getString(R.string.em_otr_customized_question));
        } else {
            editFourQuestion.setText(fourQuestion);
        }
        if (fiveQuestion == null) {
            editFiveQuestion.setHint(getResources().getString(R.string.em_otr_customized_question));
        } else {
            editFiveQuestion.setText(fiveQuestion);
        }
        // While unfocusable, a field takes no input and raises no keyboard, so a tap reaches
        // clickListener; setEditTextFocus is what enables typing.
        editFirstQuestion.setFocusable(false);
        editFirstQuestion.setOnClickListener(clickListener);
        editSecondQuestion.setFocusable(false);
        editSecondQuestion.setOnClickListener(clickListener);
        editThreeQuestion.setFocusable(false);
        editThreeQuestion.setOnClickListener(clickListener);
        editFourQuestion.setFocusable(false);
        editFourQuestion.setOnClickListener(clickListener);
        editFiveQuestion.setFocusable(false);
        editFiveQuestion.setOnClickListener(clickListener);

        // Index 5 must hold the real month length before the stored duration is matched below.
        timeValues[5] = calculateTime();

        // With nothing stored the default is one day (timeValues[2]), giving index 2. The month
        // duration is saved as it was on the day it was picked, so it rarely equals today's
        // calculateTime(). Any value above seven days therefore counts as the month row. Example:
        // a stored 2,592,000,000 ms (30 days) exceeds 604,800,000 ms and selects index 5.
        long time = HomeSettings.getLong2(this, "otr_message_time_key", timeValues[2]);
        for (int i = 0; i < timeValues.length; i++) {
            if (time == timeValues[i] || (i == 5 && time > timeValues[4])) {
                selectedTimeIndex = i;
            }
        }
        conversationTimeList.setOnItemClickListener(this);
        // setListViewHeightBasedOnChildren runs after setAdapter because it measures the rows the
        // adapter supplies.
        adapter = new EmojiListAdapter(this, timeLabels, selectedTimeIndex, typeface);
        conversationTimeList.setAdapter(adapter);
        IosLikeListView.setListViewHeightBasedOnChildren(conversationTimeList);
    }

    /**
     * Puts the custom question fields back into the idle state: generic hint restored and focus
     * off, so later taps go to clickListener again. Any typed text is left as it is.
     */
    public void setHint() {
        editFourQuestion.setHint(R.string.em_otr_customized_question);
        editFourQuestion.setFocusable(false);
        editFiveQuestion.setHint(R.string.em_otr_customized_question);
        editFiveQuestion.setFocusable(false);
    }

    /*
         *Getting focus
         */
    public void setEditTextFocus(EditText editText) {
        // Reverses the setFocusable(false) from init, takes focus, and asks the input method to
        // show the keyboard for this field; flag 0 requests no special behavior.
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(editText, 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Recomputed on each resume because the month length depends on today's date; a later tap
        // on the month row saves this value.
        timeValues[5] = calculateTime();
    }

    /*
        *calculate the milliseconds from now until the same time next month
        */
    public long calculateTime() {
        // clear() followed by setTimeInMillis leaves the calendar at the current instant. Moving
        // the month forward keeps day, hour and minute, and December (11) wraps to January of the
        // next year. Example: from 10 March 09:00 the target is 10 April 09:00, 30 days or
        // 2,592,000,000 ms. Under the default lenient calendar, a day the next month lacks, such
        // as the 31st, rolls into the month after.
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.setTimeInMillis(System.currentTimeMillis());
        int curMonth = calendar.get(Calendar.MONTH);
        int curYear = calendar.get(Calendar.YEAR);
        if (curMonth == 11) {
            calendar.set(Calendar.YEAR, curYear + 1);
            calendar.set(Calendar.MONTH, 0);
        } else {
            calendar.set(Calendar.MONTH, curMonth + 1);
        }
        return calendar.getTimeInMillis() - System.currentTimeMillis();
    }


    /**
     * Returns true for every key, so no key event reaches default handling; Back is acted on only
     * by saving and finishing.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                saveValue();
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Trims each field and writes only non-empty ones, so clearing a field keeps the old stored
     * question rather than deleting it. finish() runs after all writes.
     */
    public void saveValue() {
        String firstQuestion = editFirstQuestion.getText().toString().trim();
        String secondQuestion = editSecondQuestion.getText().toString().trim();
        String threeQuestion = editThreeQuestion.getText().toString().trim();
        String fourQuestion = editFourQuestion.getText().toString().trim();
        String fiveQuestion = editFiveQuestion.getText().toString().trim();
        if (!TextUtils.isEmpty(firstQuestion)) {
            HomeSettings.putString2(this, "otr_message_first", firstQuestion);
        }
        if (!TextUtils.isEmpty(secondQuestion)) {
            HomeSettings.putString2(this, "otr_message_scond", secondQuestion);
        }
        if (!TextUtils.isEmpty(threeQuestion)) {
            HomeSettings.putString2(this, "otr_message_three", threeQuestion);
        }
        if (!TextUtils.isEmpty(fourQuestion)) {
            HomeSettings.putString2(this, "otr_message_four", fourQuestion);
        }
        if (!TextUtils.isEmpty(fiveQuestion)) {
            HomeSettings.putString2(this, "otr_message_five", fiveQuestion);
        }
        finish();
    }

    /**
     * Marks the row in the adapter and saves its duration on every tap, even for the row already
     * marked.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        adapter.selectItem(position);
        HomeSettings.putLong2(this, "otr_message_time_key", timeValues[position]);
        // Only a changed selection reschedules pending OTR timers. Each cached entry tagged
        // otr_timer_task_tag gets an end time of now plus the new duration and is added back to
        // the cache. Example: choosing 8 hours sets end = now + 28,800,000 ms.
        if (selectedTimeIndex != position) {
            selectedTimeIndex = position;
            TimedActionCache cache = TimedActionCache.getInstance(this);
            List<ActionEntry> actionEntries = cache.queryByAction("otr_timer_task_tag");
            for (int i = 0; i < actionEntries.size(); i++) {
                ActionEntry actionEntry = actionEntries.get(i);
                actionEntry.setEndTime(System.currentTimeMillis() + timeValues[position]);
                actionEntry.setAction("otr_timer_task_tag");
                TimedActionCache.getInstance(this).addEntry(actionEntry);
            }
        }
    }

    /**
     * Writes the title to both the title bar and the titleAlpha view. The dimension is read in
     * pixels and converted with MessageUtils.pxToSp because setTextSize(float) takes sp.
     */
    @Override
    public void setTitle(CharSequence title) {
        TextView titleBarTextView = (TextView) findViewById(R.id.title);
        titleBarTextView.setText(title);
        titleBarTextView.setTextSize(MessageUtils.pxToSp(this,
                getResources().getDimension(R.dimen.ios_activity_title_size)));
        titleBarTextView.setTextColor(getResources().getColor(R.color.ios_navigation_bar_title_color));
        TextView alphaTitle = (TextView) findViewById(R.id.titleAlpha);
        alphaTitle.setText(title);
    }
}
