/*
 * Callbacks an account-chat screen's host implements so fragments and tasks can drive page
 * changes, tab refreshes, the keyboard, scoring and similar UI updates.
 */
package org.ralvoto.messages.acc.util;

import java.util.ArrayList;

import org.ralvoto.messages.acc.model.ChatItemHolder;

public interface AccUiCallback {
    void switchFragmentPage(ChatItemHolder holder);

    void addPageFragment(ArrayList pages);

    void refreshPrivateFragmentTab(String accId, long lastMsgTimestamp);
    void hideKeyboard();

    void countScore(int score);

    void noticeDisable(String accId, Boolean disabled);

	void setAtString(String string);
}
