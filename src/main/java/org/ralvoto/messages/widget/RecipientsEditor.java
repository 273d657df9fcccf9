/*
 * Edits message recipients in a MultiAutoCompleteTextView whose text starts with a fixed separator
 * and holds each recipient as a ViewDrawableSpan: a TextView drawn to a bitmap, inside a
 * FrameLayout whose tag carries the number. The tokenizer parses the numbers from the text, while
 * mInputNumbers keeps formatted number to name pairs for display, duplicate checks and
 * serialization. A touch maps to a text offset and selects or deselects the chip under it by
 * toggling the TextView tag and background and rebuilding the span; the delete key either selects
 * the trailing chip or removes the selected one. The batch-edit hooks beforeBeginBatchEdit,
 * replaceSelectSpan and afterEndBatchEdit communicate through the mWillChange and mWillBeRemove
 * flags and reset the watcher's lastSplitIndex. When the attached activity is not composing a new
 * message, keys are swallowed and the text is not editable, and touches only toggle highlights.
 */
package org.ralvoto.messages.widget;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.PhoneNumberUtils;
import android.text.Annotation;
import android.text.Editable;
import android.text.Layout;
import android.text.Selection;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import org.ralvoto.messages.ui.ComposeMessageActivity;
import org.ralvoto.messages.ui.RecipientFilterAdapter;
import org.ralvoto.messages.ui.RecipientValidator;
import org.ralvoto.messages.MessageConfig;
import org.ralvoto.messages.util.DebugLog;
import org.ralvoto.messages.util.MessageUtils;
import org.ralvoto.messages.voice.Contact;
import org.ralvoto.messages.voice.ContactList;
import org.ralvoto.messages7.R;

/**
 * 对收件人控件进行处理
 * 
 */
public class RecipientsEditor extends MultiAutoCompleteTextView {
	public static int mTopOrBottomPad = 5;
	public static int mLeftOrRightPad = 3;

	// 界面
	ComposeMessageActivity activity;
	RecipientsLayout recipientsLayout;
	private int selectStart; // 被选中的收件人的开始位置
	private int selectEnd; // 被选中的收件人的结束位置

	/**
	 * Text before this length is protected: touches and delete presses below it are intercepted,
	 * and isOnlyHasFirstSplit2 compares the whole text to it.
	 */
	public String mFirstSeparator = ": ";
	public final String mEqualStr = "old==new"; // 标识字符串的长度和之前相等的标识，需要和实际背景字符串不同

	private final String logTag = "RecipientsEditor";
	/**
	 * Text offset under the last ACTION_DOWN, or -1 when there is no layout; because -1 is below
	 * the separator length, the matching ACTION_UP is intercepted too. updateSpanText also reads
	 * it.
	 */
	private int pressedPosition = -1;
	public RecipientsTextWatcher mFmTextWatcher;
	public RecipientsTokenizer mFmCommaTokenizer;

	// 保存收件人号码
	public LinkedHashMap mInputNumbers = new LinkedHashMap();
	public boolean mWillChange = false; // 当前获取数据判断是否需要修改后跟编辑框
	public boolean mWillBeRemove = false; // 当前是否选中中，判断是否需要移除收件人
	public boolean mRemoving = false; // 收件人删除操作的判断，避免点击背景造成的异常
	/**
	 * Consumed once by beforeBeginBatchEdit while the view is unfocused, which then rebuilds spans
	 * from the text.
	 */
	public boolean mIsFirstNoFocus = false;

	/**
	 * Set in onKeyPreIme and cleared by beforeBeginBatchEdit after it restores the selected chip.
	 */
	public boolean hideKeyBoard = false;
	public boolean focus = true;
	public boolean pause = false;
	/**
	 * The highlighted chip; while it is non-null, selectStart and selectEnd hold its range and
	 * removeSelectNumber may use it.
	 */
	public ViewDrawableSpan mSelectSpan;

	/**
	 * 返回范围内第一个Annotation的结束位置，没有时返回0
	 */
	static int getAnnotationEnd(Spanned text, int start, int end) {
		// Takes the first Annotation that getSpans reports in the range; a result of 0 cannot be
		// told apart from an annotation that really ends at offset 0.
		Annotation[] annotations = text.getSpans(start, end, Annotation.class);
		return annotations.length > 0 ? text.getSpanEnd(annotations[0]) : 0;
	}

	public RecipientsEditor(Context context, AttributeSet attrs) {
		super(context, attrs, android.R.attr.autoCompleteTextViewStyle);
		mFmCommaTokenizer = new RecipientsTokenizer(this, this);
		setTokenizer(mFmCommaTokenizer);
		// 软键盘样式
		setImeOptions(EditorInfo.IME_ACTION_NEXT);
		mFmTextWatcher = new RecipientsTextWatcher(this, this);
		addTextChangedListener(mFmTextWatcher);
		if (DebugLog.DEBUG)
			mylog(logTag, "-->mFmTextWatcher.setFirstSpan();");
		// Runs last, after the tokenizer and the watcher are both installed.
		mFmTextWatcher.setFirstSpan();
	}

	@Override
	public boolean enoughToFilter() {
		// Suggestions appear only while the cursor is at the end of the text; with 20 characters
		// and the cursor at 12 this returns false even if the parent would filter.
		return super.enoughToFilter()
				&& getSelectionEnd() == getText().length();
	}

	/**
	 * 收件人数量
	 * 
	 * @return
	 */
	public int getRecipientCount() {
		// Counts tokens parsed by the tokenizer from the current text, not entries of
		// mInputNumbers.
		return mFmCommaTokenizer.getNumbers().size();
	}

	public List getNumbers() {
		return mFmCommaTokenizer.getNumbers();
	}

	// 从号码文本中转化出listContacts对象
	public ContactList constructContactsFromInput(boolean isMms) {
		// Every parsed token becomes a Contact whose number is overwritten with the typed text;
		// duplicate tokens give duplicate entries.
		List<String> phoneList = mFmCommaTokenizer.getNumbers();
		ContactList list = new ContactList();
		for (String phoneNum : phoneList) {
			Contact c = Contact.getContact(phoneNum, isMms);
			c.setNumber(phoneNum);
			list.add(c);
		}
		return list;
	}

	/**
	 * 合法性验证
	 * 
	 * @param address
	 * @param isMms
	 * @return
	 */
	private static boolean isValidAddress(String address, boolean isMms) {
		// MMS addresses go to RecipientValidator; for SMS, either a well-formed SMS address or an
		// email address passes.
		if (isMms) {
			return RecipientValidator.isValidMmsAddress(address);
		} else {
			return PhoneNumberUtils.isWellFormedSmsAddress(address)
					|| MessageUtils.isEmailAddress(address);
		}
	}

	/**
	 * 判断是否存在合法的收件人
	 * 
	 * @param isMms
	 * @return
	 */
	public boolean hasValidRecipient(boolean isMms) {
		// Stops at the first valid token; with no tokens the result is false.
		for (String number : (List<String>) mFmCommaTokenizer.getNumbers()) {
			if (isValidAddress(number, isMms)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 判断是否存在不合法的收件人
	 * 
	 * @param isMms
	 * @return
	 */
	public boolean hasInvalidRecipient(boolean isMms) {
		for (String number : (List<String>) mFmCommaTokenizer.getNumbers()) {
			if (!isValidAddress(number, isMms)) {
				// Without an email gateway, every malformed number counts as invalid. With
				// one, an alias is still accepted.
				if (MessageConfig.getEmailGateway() == null) {
					return true;
				} else if (!RecipientValidator.isAlias(number)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 返回不合法的号码
	 * 
	 * @param isMms
	 *            是否彩信模式
	 * @return 返回不合法的号码字符
	 */
	public String formatInvalidNumbers(boolean isMms) {
		// Joins the invalid tokens with ", ", so invalid tokens A and B give "A, B", and none
		// gives an empty string. Unlike hasInvalidRecipient, aliases are not exempted here.
		StringBuilder sb = new StringBuilder();
		for (String number : (List<String>) mFmCommaTokenizer.getNumbers()) {
			if (!isValidAddress(number, isMms)) {
				if (sb.length() != 0) {
					sb.append(", ");
				}
				sb.append(number);
			}
		}
		return sb.toString();
	}

	public boolean containsEmail() {
		// A quick scan of the whole text for '@' skips the per-token email checks when no address
		// could contain one.
		if (TextUtils.indexOf(getText(), '@') != -1) {
			for (String item : (List<String>) mFmCommaTokenizer.getNumbers()) {
				if (MessageUtils.isEmailAddress(item)) {
					return true;
				}
			}
		}
		return false;
	}

	public static CharSequence contactToToken(Contact c) {
		if (DebugLog.DEBUG)
			DebugLog.log("zhang", "contactToToken  ============== c = " + c);

		// Covers the whole display text with a "number" Annotation, which getSpanNumber later
		// reads back; an empty name-and-number string gets no annotation.
		SpannableString b = new SpannableString(c.getNameAndNumber());
		int length = b.length();
		if (length != 0) {
			b.setSpan(new Annotation("number", c.getNumber()), 0, length,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return b;
	}

	public void populateContacts(ContactList list) {
		if (list == null) {
			return;
		}

		// Spaces are stripped from each number before the duplicate check against mInputNumbers.
		// Each new entry is appended as number, "<=>", name, and setItemSpan runs after every
		// append; this method does not add to mInputNumbers itself.
		for (int i = 0; i < list.size(); i++) {
			Contact contact = (Contact) list.get(i);
			String name = contact.getDisplayName();
			String number = (contact.getNumber()).replace(" ", "");
			if (!mapHasNumber(number)) {
				append(number + "<=>" + name);
				mFmTextWatcher.setItemSpan();
			}
		}
	}

	/**
	 * An empty list does nothing. flag is false for an existing message with at most one stored
	 * name.
	 */
	public void populate(ContactList list) {
		if (list.size() > 0) {
			// 判断是否需要显示收件人
			boolean flag = true;

			// 非新建类型并且收件人不超过一个的时候，不显示收件人
			if (!isNewMessage2()
					&& mInputNumbers.values().size() <= 1) {
				flag = false;
			}
			
			// With an activity and flag set, the work is deferred: pending message 0 is removed
			// before a new one is posted 200 ms later, so rapid calls collapse into one.
			// recipientsLayout must be set whenever activity is.
			if (activity != null) {
				if (flag) {
					recipientsLayout.handler.removeMessages(0);
					recipientsLayout.handler.sendEmptyMessageDelayed(0, 200);
				}else{
					updateShowText(flag);
				}
			}else{
				updateShowText(flag);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();

		int x = (int) event.getX();
		int y = (int) event.getY();
		if (action == MotionEvent.ACTION_DOWN) {
			// Converts view coordinates to layout coordinates by removing the padding and adding
			// the scroll. With 10 px left padding and 30 px horizontal scroll, a touch at x=50
			// becomes 70.
			x -= getCompoundPaddingLeft();
			y -= getExtendedPaddingTop();
			x += getScrollX();
			y += getScrollY();
			Layout layout = getLayout();
			if (layout == null) {
				pressedPosition = -1;
			} else {
				pressedPosition = layout.getOffsetForHorizontal(
						layout.getLineForVertical(y), x);
			}

			if (DebugLog.DEBUG)
				DebugLog.log("jjj", "mPressedPosition=== " + pressedPosition);

			// 当点击的是第一个分隔符时，直接拦截
			if (pressedPosition < mFirstSeparator.length()) {
				return true;
			}

			// 新建状态下可以编辑收件人，否则只显示内容
			if (isNewMessage2()) {
				// In a new message, a touch first clears any highlight, recomputes the watcher's
				// split index and rebuilds spans, then toggles the chip under the finger and moves
				// the cursor to the end.
				mFmTextWatcher.isEditSuppressed = false;
				if (DebugLog.DEBUG)
					mylog("onTouchEvent", "  ====== mPressedPosition=== "
							+ pressedPosition);
				if (DebugLog.DEBUG)
					mylog("onTouchEvent", "onTouchEvent  ==========" + getText().toString() + "======");
				if (DebugLog.DEBUG)
					mylog("onTouchEvent", " mFmTextWatcher.mLastSplitIndex======================== "
							+ mFmTextWatcher.lastSplitIndex);
				if (DebugLog.DEBUG)
					mylog("onTouchEvent", " getText().length()================= "
							+ getText().length());

				if (mSelectSpan != null) {
					// The stored selection still has its tag set to the selected state, so this
					// toggle returns it to normal.
					changeSelectBackground(selectStart, selectEnd, false);
				}

				if (DebugLog.DEBUG)
					mylog("setSelectSpan", "mFmTextWatcher.mLastSplitIndex======================== "
							+ mFmTextWatcher.lastSplitIndex);

				if (DebugLog.DEBUG)
					mylog("setSelectSpan", "mInputNumbers.size()========== "
							+ mInputNumbers.size());

				// lastSplitIndex becomes the offset just past the last stored number, padded with
				// spaces and with dashes removed. For ": 555 1234 " and last key "1234", " 1234 "
				// is found at 5 and the result is 11. If the key is not found, indexOf gives -1
				// and the result is length minus 1.
				if (mInputNumbers.size() == 0) {
					mFmTextWatcher.lastSplitIndex = mFirstSeparator.length();
				} else {
					String lastNumber = " "
							+ mInputNumbers.keySet()
									.toArray()[mInputNumbers.size() - 1]
									.toString() + " ";
					if (DebugLog.DEBUG)
						DebugLog.log("xcxc",
								"lastNumber======================== "
										+ lastNumber);

					lastNumber = lastNumber.replaceAll("-", "");

					if (DebugLog.DEBUG)
						DebugLog.log("xcxc",
								"lastNumber============replaceAll(\"-\")============ "
										+ lastNumber);

					mFmTextWatcher.lastSplitIndex = getText().toString()
							.indexOf(lastNumber) + lastNumber.length();

				}

				if (DebugLog.DEBUG)
					mylog("setSelectSpan", "mFirstSeparator.length()======== "
							+ mFirstSeparator.length());

				mFmTextWatcher.setSpanFromEditable();
				mSelectSpan = null;
				if (pressedPosition >= mFirstSeparator.length()) {
					Spanned text = getText();
					// Offsets past the end of the text select nothing.
					if (pressedPosition <= text.length()) {
						int start = mFmCommaTokenizer.findTokenStart(text,
								pressedPosition);
						int end = mFmCommaTokenizer.findTokenEnd(text, start);
						changeSelectBackground(start, end, true);
					}
				}
				this.setSelection(getText().length());

				// Flags afterEndBatchEdit to move the changed character once the edit ends.
				if (getText().length() > 2) {
					mWillChange = true;
				}
			} else {
				// Read-only mode: highlights the touched chip on press; see setMsgSelectSpan.
				setMsgSelectSpan(true);
			}
		} else if (action == MotionEvent.ACTION_UP) {

			// 当点击的是第一个分隔符时，直接拦截
			if (pressedPosition < mFirstSeparator.length()) {
				return true;
			}

			// For an existing message, release calls setMsgSelectSpan(false), which toggles back
			// the chip highlighted on press, and the event is consumed.
			if (!isNewMessage2()) {
				setMsgSelectSpan(false);
				return true;
			}

		}
		return super.onTouchEvent(event);
	}

	@Override
	protected boolean getDefaultEditable() {
		// 非新建短信，短信内容部分不能进行编辑
		if (!isNewMessage2()) {
			return false;
		}
		return super.getDefaultEditable();
	}

	/**
	 * 根据span保存的键值对里面获得实际的号码
	 * 
	 * @param text
	 * @param start
	 * @param end
	 * @return
	 */
	static String getSpanNumber(Spanned text, int start, int end) {
		// Prefers the value of the first Annotation keyed "number" in the range; if there is none,
		// or its value is empty, the raw text is returned. An annotated chip "Ann <123>" carrying
		// 123 gives 123; plain "456" gives "456".
		Annotation[] annotations = text.getSpans(start, end, Annotation.class);
		String str = "";
		for (int i = 0; i < annotations.length; i++) {
			if (annotations[i].getKey().equals("number")) {
				str = annotations[i].getValue();
				break;
			}
		}
		if (TextUtils.isEmpty(str)) {
			return TextUtils.substring(text, start, end);
		}
		return str;
	}

	// 首选收件人span
	public void updateFirstSpan() {

		// Finds the first token from offset 0 and rebuilds its chip so the label reads the
		// recipient string resource followed by the separator. The old bitmap is recycled and the
		// frame tag is copied so the new span keeps its number. If there is no span, nothing
		// changes.
		Editable mEditable = getText();
		int start = mFmCommaTokenizer.findTokenStart(mEditable, 0);
		int end = mFmCommaTokenizer.findTokenEnd(mEditable, start);

		if (DebugLog.DEBUG)
			DebugLog.log(logTag, "start  = " + start);
		if (DebugLog.DEBUG)
			DebugLog.log(logTag, "end  = " + end);

		ViewDrawableSpan[] spans = getText().getSpans(start, end,
				ViewDrawableSpan.class);

		if (spans != null && spans.length > 0) {
			TextView tv = (TextView) spans[0].view;
			FrameLayout frameLayout = (FrameLayout) tv.getParent();
			frameLayout.removeView(tv);
			frameLayout.destroyDrawingCache();
			tv.setText(getResources().getString(R.string.em_recipient_to)
					+ mFirstSeparator);

			Bitmap bitmap = ((BitmapDrawable) spans[0].getDrawable())
					.getBitmap();
			bitmap.recycle();
			bitmap = null;

			ViewDrawableSpan span;
			span = new ViewDrawableSpan(getContext(), tv);
			span.frame.setTag(frameLayout.getTag());
			getText().setSpan(span, start, end,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	}

	/**
	 * A null activity makes isNewMessage2 return true, and updateShowText does nothing.
	 */
	public void setActivity(ComposeMessageActivity activity) {
		this.activity = activity;
	}

	public void setRecipientsLayout(RecipientsLayout recipientsLayout) {
		this.recipientsLayout = recipientsLayout;
	}

	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		if (DebugLog.DEBUG)
			mylog("onKeyPreIme", "onKeyPreIme ============= keyCode == "
					+ keyCode);
		if (DebugLog.DEBUG)
			DebugLog.log("zjt", "onKeyPreIme ============= keyCode == "
					+ keyCode);
		if (DebugLog.DEBUG)
			DebugLog.log("zjt", "onKeyPreIme ============= hideKeyBoard == "
					+ hideKeyBoard);

		// Key code 4 only sets a flag for beforeBeginBatchEdit; the event still goes to the
		// parent.
		if (keyCode == 4) {
			hideKeyBoard = true;
		}
		return super.onKeyPreIme(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {

		// Existing messages swallow every key release.
		if (!isNewMessage2()) {
			return true;
		}

		if (DebugLog.DEBUG)
			mylog("onKeyUp", " onKeyUp  ============== keyCode = " + keyCode);

		if (keyCode == 67) {
			if (DebugLog.DEBUG)
				mylog("onKeyUp", " onKeyUp  ============== KEYCODE_DEL = "
						+ keyCode);

			Editable edit = getText();

			if (edit == null) {
				return super.onKeyUp(keyCode, event);
			}
			String editStr = edit.toString();
			if (editStr.length() == 0) {
				return super.onKeyUp(keyCode, event);
			}

			if (DebugLog.DEBUG)
				mylog("onKeyUp", "editStr  === " + editStr);

			if (DebugLog.DEBUG)
				mylog("onKeyUp", " start mFmTextWatcher.mLastSplitIndex ==== "
						+ mFmTextWatcher.lastSplitIndex);

			// The split index is placed just past the last space: ": 123 45" gives 6, and text
			// with no space gives 0.
			mFmTextWatcher.lastSplitIndex = editStr.lastIndexOf(' ') + 1;

			if (DebugLog.DEBUG)
				mylog("onKeyUp", " end mFmTextWatcher.mLastSplitIndex ==== "
						+ mFmTextWatcher.lastSplitIndex);

		}

		return super.onKeyUp(keyCode, event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Both watcher flags are reset at the start of every key press, before any branch sets
		// them again.
		mFmTextWatcher.isEditSuppressed = false;
		mFmTextWatcher.isEditLocked = false;

		if (DebugLog.DEBUG)
			mylog("onKeyDown", " onKeyDown  ============== keyCode = "
					+ keyCode);

		// Directional keys are swallowed so the cursor cannot be moved into the chips.
		if (keyCode == KeyEvent.KEYCODE_DPAD_UP
				|| keyCode == KeyEvent.KEYCODE_DPAD_DOWN
				|| keyCode == KeyEvent.KEYCODE_DPAD_LEFT
				|| keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
			return true;
		}

		// 非新建状态下不处理按键
		if (!isNewMessage2()) {
			return true;
		}

		// 拦截回车键
		if (keyCode == KeyEvent.KEYCODE_ENTER) {
			if (DebugLog.DEBUG)
				mylog("onKeyDown", " KEYCODE_ENTER  ");
			// Enter is consumed: the watcher is marked suppressed and spans are rebuilt from the
			// current text instead of inserting a line break.
			mFmTextWatcher.isEditSuppressed = true;
			mFmTextWatcher.setSpanFromEditable();
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_DEL) {
			if (DebugLog.DEBUG)
				mylog("onKeyDown", "KEYCODE_DEL === getText() =("
						+ getText().toString() + ")");

			// Stays locked on every delete path except the one where a trailing chip is newly
			// selected.
			mFmTextWatcher.isEditLocked = true;

			// When only the separator is left, or the cursor is inside it, delete is swallowed so
			// the separator cannot be erased.
			if (isOnlyHasFirstSplit2()) {
				if (DebugLog.DEBUG)
					mylog("onKeyDown",
							"isOnlyHasFirstSplit() ="
									+ isOnlyHasFirstSplit2());

				return true;
			}
			// 在第一个分隔符之前，不能进行任何操作
			if (Selection.getSelectionStart(getText()) < mFirstSeparator
					.length()) {

				if (DebugLog.DEBUG)
					mylog("onKeyDown",
							"Selection.getSelectionStart ="
									+ Selection.getSelectionStart(getText()));

				return true;
			}
			if (DebugLog.DEBUG)
				mylog("onKeyDown", "KEYCODE_DEL === " + mSelectSpan);
			// A second delete with a chip selected removes that chip and resets the split index
			// after the last space.
			if (mSelectSpan != null) {
				mWillChange = false;
				removeSelectSpan();
				String sss = getText().toString();
				mFmTextWatcher.lastSplitIndex = sss.lastIndexOf(' ') + 1;
				return true;
			} else {
				if (getSelectionEnd() > 0) {
					Editable edit = getText();

					// A trailing space means the text ends right after a chip. Instead of deleting
					// it, the first press selects the last chip there.
					if (edit.charAt(length() - 1) == ' ') {

						String bbb = edit.toString()
								.substring(0, length() - 1);
						// Start of the last token before the trailing space: for ": 123 456 ", the
						// text without its final space is ": 123 456", whose last space is at 5,
						// so the search starts at 6.
						int startIndex = bbb.lastIndexOf(' ') + 1;

						ViewDrawableSpan[] spans = edit.getSpans(startIndex,
								length(), ViewDrawableSpan.class);

						if (spans != null && spans.length > 0) {
							if (DebugLog.DEBUG)
								DebugLog.log(logTag, "spans.length  ==== "
										+ spans.length);

							ViewDrawableSpan span = spans[spans.length - 1];
							try {
								String lastCharSequence = span.frame.getTag()
										.toString() + ' ';

								if (DebugLog.DEBUG)
									DebugLog.log(logTag,
											"lastCharSequence ==== "
													+ lastCharSequence);

								// Applies only if the text ends with the chip's tag plus a space.
								// For ": 123 456 " and tag "456", the range found is 6 to 9, which
								// is then highlighted.
								if (edit.toString().endsWith(lastCharSequence)) {
									int spanStart = edit.toString()
											.lastIndexOf(lastCharSequence);
									int spanEnd = length() - 1;
									changeSelectBackground(spanStart, spanEnd,
											false);
									mFmTextWatcher.isEditLocked = false;
									return true;
								}
							} catch (Exception e) {
							}
						}
					}
				}
			}
		}

		if (DebugLog.DEBUG)
			mylog("onKeyDown", " super.onKeyDown  mFmTextWatcher.isEnter === "
					+ mFmTextWatcher.isEditSuppressed);

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Needs mSelectSpan to be non-null, because removeSelectNumber reads it before it is cleared
	 * here.
	 */
	public void removeSelectSpan() {
		// 先在每收件人列表里面移除这个收件人
		removeSelectNumber();
		mSelectSpan = null;

		if (DebugLog.DEBUG)
			mylog("removeSelectSpan", " mSelectStart ===" + selectStart
					+ "  mSeleceEnd ===" + selectEnd);

		if (DebugLog.DEBUG)
			mylog("removeSelectSpan", " start getText() =("
					+ getText().toString() + ") " + "before mRemoving ="
					+ mRemoving);

		// Raised only while the text is deleted below.
		mRemoving = true;

		// 释放选中的收件人的图片的Bitmap
		ViewDrawableSpan[] spans = getText().getSpans(selectStart, selectEnd,
				ViewDrawableSpan.class);
		// This may be the same span whose bitmap removeSelectNumber just recycled, so isRecycled
		// prevents a second recycle.
		if (spans != null && spans.length > 0) {
			Bitmap bitmap = ((BitmapDrawable) spans[0].getDrawable())
					.getBitmap();
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}

		int textNUm = getText().length();
		if (DebugLog.DEBUG)
			mylog("removeSelectSpan", " textNUm=" + textNUm);
		// A chip at the very end is deleted exactly; otherwise the following separator character
		// goes too. For ": 123 456 " with selection 2 to 5, offsets 2 to 6 are deleted, leaving ":
		// 456 ".
		if (textNUm == selectEnd) {
			getText().delete(selectStart, selectEnd);
		} else if (textNUm > selectStart && textNUm >= selectEnd + 1) {
			getText().delete(selectStart, selectEnd + 1);
		}
		mRemoving = false;
		if (DebugLog.DEBUG)
			mylog("removeSelectSpan", " end getText() =("
					+ getText().toString() + ")");

		setFmFocusable(true);
		setCursorVisible(true);
		if (DebugLog.DEBUG)
			mylog("removeSelectSpan", " end mRemoving===" + mRemoving);
	}

	/**
	 * 在每收件人列表里面移除这个收件人
	 */
	public void removeSelectNumber() {
		// The frame tag holds the raw number; it is formatted the same way putNumber formats keys,
		// so the map entry can be found. A null or empty tag leaves the map unchanged.
		FrameLayout frameLayout = mSelectSpan.frame;
		String key = (String) frameLayout.getTag();

		if (DebugLog.DEBUG)
			DebugLog.log(logTag, "removeSelectNumber start   ====  mInputNumbers : "
					+ mInputNumbers);
		if (DebugLog.DEBUG)
			DebugLog.log(logTag,
					"removeSelectNumber start   ====  key : " + key);
		if (key != null && key.length() > 0) {
			String formatKey = PhoneNumberUtils.formatNumber(key);
			mInputNumbers.remove(formatKey);

			if (DebugLog.DEBUG)
				DebugLog.log(logTag,
						"removeSelectNumber start   ====  key : " + key);
			if (DebugLog.DEBUG)
				DebugLog.log(logTag,
						"removeSelectNumber formatKey   ====  formatKey ==" + formatKey);
		}

		frameLayout.removeAllViews();
		frameLayout.destroyDrawingCache();

		Bitmap bitmap = ((BitmapDrawable) mSelectSpan.getDrawable()).getBitmap();
		bitmap.recycle();
		bitmap = null;

		if (DebugLog.DEBUG)
			DebugLog.log(logTag, "frameLayout.getParent() === "
					+ frameLayout.getParent());

		if (DebugLog.DEBUG)
			DebugLog.log(logTag, "removeSelectNumber  end  ====  mInputNumbers : "
					+ mInputNumbers);

	}

	/**
	 * 已选收件人显示
	 * 
	 * @param flag
	 *            是否显示
	 */
	public void updateShowText(boolean flag) {
		
		// Does nothing without an activity. Otherwise it shows the stored names joined by ", " by
		// trimming the brackets from the collection's toString: names Ann and Bob give "Ann, Bob".
		if (DebugLog.DEBUG)
			DebugLog.log("zhang", "updateShowText  ============== flag = " + flag);
		
		if (activity != null) {
			SpannableStringBuilder sb = new SpannableStringBuilder();
			Collection valuesCollection = mInputNumbers.values();

			if (DebugLog.DEBUG)
				DebugLog.log(logTag, "updateShowText values ==== "
						+ valuesCollection);

			int length = valuesCollection.size();
			if (length > 0) {
				String values = valuesCollection.toString();
				sb.append(values.subSequence(1, values.length() - 1));
			}
			recipientsLayout.afterShowText.setText(sb);
			if (flag) {
				recipientsLayout.setAfterShowTextValue();
			}
		}
	}

	/**
	 * 返回收件人字符串
	 * 
	 * @return
	 */
	public String serializeInputNumbers() {
		// Returns null when the map is empty; otherwise it quotes each key and removes the final
		// comma, so keys 123 and 456 give "'123','456'".
		int inputNunber = mInputNumbers.size();
		if (inputNunber <= 0) {
			return null;
		} else {
			Set set = mInputNumbers.keySet();
			StringBuffer sb = new StringBuffer();
			Iterator iterator = set.iterator();
			while (iterator.hasNext()) {
				sb.append("'" + (String) iterator.next() + "',");
			}
			sb = sb.delete(sb.length() - 1, sb.length());
			return sb.toString();
		}
	}

	public void putNumber(String number, String name) {
		// The number is formatted to build the key; putting an existing key replaces the name but
		// keeps the entry's original position in the LinkedHashMap.
		mInputNumbers.put(PhoneNumberUtils.formatNumber(number), name);
	}

	public String getName(String number) {
		// Returns null when the formatted number has no entry.
		return (String) mInputNumbers.get(PhoneNumberUtils.formatNumber(number));
	}

	public boolean mapHasNumber(String number) {
		// Dashes are removed before formatting, so dashed and undashed input are formatted from
		// the same characters.
		number = number.replaceAll("-", "");
		return mInputNumbers.containsKey(PhoneNumberUtils.formatNumber(number));
	}

	final String lookupNumberByName(String name) {
		Cursor cursor = null;
		// Both queries below use the contacts phone filter URI with the name appended as its path.
		Uri SEARCH_PHONE_CONTENT_FILTER_URI = Phone.CONTENT_FILTER_URI
				.buildUpon().appendPath(name).build();

		if (DebugLog.DEBUG)
			DebugLog.log("zhang", "uri  ====== " + SEARCH_PHONE_CONTENT_FILTER_URI);

		// First query: rows whose display name equals name exactly. On a hit it returns
		// "NUMBER_INDEX:" followed by column 3. A failing query leaves cursor null and moves on.
		try {
			cursor = getContext()
					.getContentResolver()
					.query(SEARCH_PHONE_CONTENT_FILTER_URI,
							RecipientFilterAdapter.PHONE_PROJECTION,
							Phone.DISPLAY_NAME + "=?", new String[] { name }, null);
		} catch (Exception e) {
		}

		if (cursor != null) {
			if ((cursor.getCount() <= 0) || (!cursor.moveToNext())) {
				cursor.close();
			} else {
				String result = "NUMBER_INDEX:" + cursor.getString(3);
				cursor.close();
				return result;
			}
		}

		cursor = null;
		// Second query: treats name as a number and scans every filtered row, comparing the
		// formatted name with formatted column 3. The first match returns column 5; with no match
		// the result is an empty string.
		try {
			cursor = getContext()
					.getContentResolver()
					.query(SEARCH_PHONE_CONTENT_FILTER_URI,
							RecipientFilterAdapter.PHONE_PROJECTION, null,
							null, null);
		} catch (Exception e) {
		}

		if (cursor != null) {
			if (cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					String number = cursor.getString(3);
					if (PhoneNumberUtils.formatNumber(name).equals(
							PhoneNumberUtils.formatNumber(number))) {
						String result = cursor.getString(5);
						cursor.close();
						return result;
					}
				}
			}
			cursor.close();
		}
		return "";
	}

	public void beforeBeginBatchEdit() {
		if (DebugLog.DEBUG)
			mylog("beginBatchEdit", " isNewMessage()  ==============" + isNewMessage2());

		// Existing messages only drop a pending mWillChange.
		if (!isNewMessage2()) {
			mWillChange = false;
			return;
		}

		if (DebugLog.DEBUG)
			mylog("beginBatchEdit", " beginBatchEdit  ==============getText : ===" + getText()
					+ "===");
		if (DebugLog.DEBUG)
			mylog("beginBatchEdit", " mSelectSpan  ==============mSelectSpan : ===" + mSelectSpan
					+ "===");
		if (DebugLog.DEBUG)
			mylog("beginBatchEdit",
					" hideKeyBoard  ==============hideKeyBoard : ===" + hideKeyBoard
							+ "===");
		if (DebugLog.DEBUG)
			mylog("beginBatchEdit", " focus  ==============focus : ===" + focus);
		if (DebugLog.DEBUG)
			mylog("beginBatchEdit",
				" mFmTextWatcher.mLastSplitIndex  ==============mFmTextWatcher.mLastSplitIndex : ==="
						+ mFmTextWatcher.lastSplitIndex + "===");

		// 有选中背景的情况下，
		if (mSelectSpan != null) {
			// 当获得焦点，不是暂停状态
			if (focus && !pause) {

				// After key code 4, the selected chip is toggled back to normal with focus
				// restored, and all selection state is cleared.
				if (hideKeyBoard) {
					// 键盘消失，恢复背景
					changeSelectBackground(selectStart, selectEnd, true);
					mSelectSpan = null;
					mWillChange = false;
					hideKeyBoard = false;
				} else {
					// 当有修改内容的时候，需要将收件人删除，修改内容
					// 当编辑框明文内容的时候，也需要将收件人删除，并将明文内容修改到编辑框中
					mWillBeRemove = true;
				}

			} else {
				// Unfocused or paused: the highlight is removed, the cursor returns to the end,
				// and pause is cleared.
				changeSelectBackground(selectStart, selectEnd, false);
				setCursorVisible(true);

				mSelectSpan = null;
				mWillChange = false;
				pause = false;

				this.setSelection(getText().length());
			}

		} else {

			mWillChange = false;

			if (DebugLog.DEBUG)
				mylog("beginBatchEdit", " beforeBeginBatchEdit  ==============mIsFirstNoFocus : ==="
					+ mIsFirstNoFocus + "===");

			// The first batch edit while unfocused rebuilds spans once from the text.
			if (!focus && mIsFirstNoFocus) {
				mIsFirstNoFocus = false;
				mFmTextWatcher.setSpanFromEditable();
			}
		}

	}

	public void replaceSelectSpan() {
		if (DebugLog.DEBUG)
			mylog("replaceSelectSpan", " mWillBeRemove  ==============" + mWillBeRemove);
		if (DebugLog.DEBUG)
			mylog("replaceSelectSpan", " replaceSelectSpan  start ====getText : ==" + getText());
		// Consumes the flag set by beforeBeginBatchEdit. The selected chip is removed, and the
		// split index moves past the last space of what remains.
		if (mWillBeRemove) {
			mWillBeRemove = false;

			if (mSelectSpan != null) {
				removeSelectSpan();
			}

			Editable edit = getText();

			if (edit == null) {
				return;
			}

			String editStr = edit.toString();
			if (editStr.length() == 0) {
				return;
			}

			if (DebugLog.DEBUG)
				mylog("replaceSelectSpan", "editStr  =(" + editStr + ")");

			mFmTextWatcher.lastSplitIndex = editStr.lastIndexOf(' ') + 1;

			if (DebugLog.DEBUG)
				mylog("replaceSelectSpan", " end mFmTextWatcher.mLastSplitIndex ==== "
					+ mFmTextWatcher.lastSplitIndex);

		}

		if (DebugLog.DEBUG)
			mylog("replaceSelectSpan", " replaceSelectSpan  end   ==============getText : ==" + getText());

	}

	public void afterEndBatchEdit() {
		// Applies only to new messages and only when onTouchEvent set mWillChange.
		if (!isNewMessage2()) {
			return;
		}
		
		if (DebugLog.DEBUG)
			mylog("afterEndBatchEdit", "   ========getText()==" + getText());
		if (DebugLog.DEBUG)
			mylog("afterEndBatchEdit", " mWillBeRemove  ==============" + mWillBeRemove);
		if (DebugLog.DEBUG)
			mylog("afterEndBatchEdit", " ==============getText : ==" + getText());
		if (DebugLog.DEBUG)
			mylog("afterEndBatchEdit", " mWillChange  ==============" + mWillChange);

		if (mWillChange) {
			mWillChange = false;
			if (DebugLog.DEBUG)
				mylog("endBatchEdit", " endBatchEdit  ==============mFmTextWatcher.mChangeStart======="
					+ mFmTextWatcher.changeStart);
			if (DebugLog.DEBUG)
				mylog("endBatchEdit", " endBatchEdit  ==============mFmTextWatcher.mChangeChar======="
					+ mFmTextWatcher.changedChar);

			int textLength = getText().length();

			// Removes the character at changeStart and appends changedChar at the end. With ":
			// 1723 ", changeStart 3 and changedChar '7', the result is ": 123 7". The bound check
			// keeps the delete range inside the text.
			if (textLength > 0
					&& mFmTextWatcher.changeStart < textLength) {
				getText().delete(mFmTextWatcher.changeStart,
						mFmTextWatcher.changeStart + 1);
				getText().append(mFmTextWatcher.changedChar);
			}

			if (DebugLog.DEBUG)
				mylog("endBatchEdit", "mWillChange  mEditable  === " + getText());

			// With the ": 123 7" example, the split index becomes 6.
			mFmTextWatcher.lastSplitIndex = getText().toString().lastIndexOf(
					' ') + 1;
		}

	}

	/**
	 * 替换收件人span
	 * 
	 * value 是要修改的范围，toBeReplaceValue 是修改成的值
	 */
	public void updateSpan(String value, String toBeReplaceValue) {
		Editable editable = getText();

		String editableStr = editable.toString();

		if (DebugLog.DEBUG)
			mylog("updateSpan", "updateSpan editable  start =========="
					+ editableStr + "=====");

		// These locals shadow the selection fields, which stay unchanged. The first " value " is
		// located: for ": 123 456 " and "456", the range is 6 to 9. When value is absent, indexOf
		// gives -1 and the range starts at 0.
		int selectStart = editableStr.indexOf(" " + value + " ") + 1;
		int selectEnd = selectStart + value.length();

		if (DebugLog.DEBUG)
			mylog("updateSpan", "start ==========" + selectStart);
		if (DebugLog.DEBUG)
			mylog("updateSpan", "end ==========" + selectEnd);

		ViewDrawableSpan[] spans = getText().getSpans(selectStart, selectEnd,
				ViewDrawableSpan.class);

		if (DebugLog.DEBUG)
			mylog("changeSelectBackground", "spans  = " + spans);
		if (DebugLog.DEBUG)
			mylog("changeSelectBackground", "spans.length  = " + spans.length);

		ViewDrawableSpan span;
		if (spans != null && spans.length > 0) {
			span = spans[0];
			TextView tv = (TextView) spans[0].view;

			if (DebugLog.DEBUG)
				mylog("changeSelectBackground", "spans[0].getText()  = "
					+ tv.getText());

			// Only the chip's TextView text changes. The span is rebuilt over the same range with
			// a fresh bitmap, and the frame tag is copied so the number stays attached.
			FrameLayout frameLayout = (FrameLayout) tv.getParent();
			frameLayout.removeAllViews();
			frameLayout.destroyDrawingCache();
			tv.setText(toBeReplaceValue);
			Bitmap bitmap = ((BitmapDrawable) span.getDrawable()).getBitmap();
			bitmap.recycle();
			bitmap = null;

			span = new ViewDrawableSpan(getContext(), tv);
			span.frame.setTag(frameLayout.getTag());
			getText().setSpan(span, selectStart, selectEnd,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		if (DebugLog.DEBUG)
			DebugLog.log("cba", "updateSpan editable  end ============="
					+ editable.toString() + "=====");
	}

	/**
	 * 改变收件人的样式
	 * 
	 * @param start
	 * @param end
	 *            start等于end的时候，只恢复光标和焦点
	 */
	private void changeSelectBackground(int start, int end,
			boolean needFocusable) {

		if (DebugLog.DEBUG)
			mylog("changeSelectBackground", "start = " + start);
		if (DebugLog.DEBUG)
			mylog("changeSelectBackground", "end = " + end);
		if (DebugLog.DEBUG)
			mylog("changeSelectBackground", "change = " + needFocusable);

		// Equal offsets mean empty space was touched; only the cursor and focus are restored.
		if (end != start) {
			ViewDrawableSpan[] spans = getText().getSpans(start, end,
					ViewDrawableSpan.class);
			if (spans != null && spans.length > 0) {

				ViewDrawableSpan span;
				span = spans[0];
				TextView tv = (TextView) spans[0].view;

				if (DebugLog.DEBUG)
					mylog("changeSelectBackground", "spans[0].getText()  = "
						+ tv.getText());

				if (DebugLog.DEBUG)
					DebugLog.log(logTag, "spans[0].getText()  = " + tv.getText());

				FrameLayout frameLayout = (FrameLayout) tv.getParent();
				frameLayout.removeView(tv);
				frameLayout.destroyDrawingCache();

				// The Integer tag holds the background the next toggle will apply. If it is the
				// normal drawable id, the chip becomes selected: its range is recorded, the cursor
				// is hidden, and the tag flips to transparent. Otherwise the chip is deselected
				// and the tag flips back.
				if ((Integer) tv.getTag() == R.drawable.recipient_bg_numal_color) {

					mSelectSpan = span;
					selectStart = start;
					selectEnd = end;

					tv.setTag(android.R.color.transparent);
					tv.setBackgroundResource(R.drawable.recipient_bg_numal_color);
					tv.setTextColor(0xffffffff);

					this.setSelection(getText().length());
					setCursorVisible(false);
				} else {
					tv.setTag(R.drawable.recipient_bg_numal_color);
					
					tv.setBackgroundResource(android.R.color.transparent);
					tv.setTextColor(0xff4cd964);
					
					if (needFocusable) {
						setCursorVisible(true);
						setFmFocusable(true);
					}

				}

				// The old bitmap is recycled before a new span is built from the restyled
				// TextView. The frame tag is copied because removeSelectNumber and onKeyDown read
				// the number from it.
				Bitmap bitmap = ((BitmapDrawable) span.getDrawable())
						.getBitmap();
				if (DebugLog.DEBUG)
					DebugLog.log("zhangcc", "bitmap.isRecycled()  ========== "
							+ bitmap.isRecycled());
				if (DebugLog.DEBUG)
					DebugLog.log("zhangcc", "bitmap  ========== " + bitmap);

				if (bitmap != null  && !bitmap.isRecycled()) {
					bitmap.recycle();
				}

				span = new ViewDrawableSpan(getContext(), tv);
				span.frame.setTag(frameLayout.getTag());
				getText().setSpan(span, start, end,
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

			}
		} else {
			setCursorVisible(true);
			setFmFocusable(true);
		}

	}

	/**
	 * Same toggle as changeSelectBackground, used in read-only mode. When needfouse is set,
	 * deselecting requests focus but leaves the cursor hidden, and the old bitmap is recycled
	 * without a check.
	 */
	private void setSelectSpan(int start, int end, boolean needfouse) {

		// 在选中的空白区域进行点击的时候，只获取焦点
		if (end == start) {
			setFmFocusable(true);
			return;
		}

		ViewDrawableSpan[] spans = getText().getSpans(start, end,
				ViewDrawableSpan.class);

		ViewDrawableSpan span;
		if (spans != null && spans.length > 0) {

			TextView tv = (TextView) spans[0].view;
			
			if (DebugLog.DEBUG)
			DebugLog.log(logTag, "spans[0].getText()  = " + tv.getText());
			
			FrameLayout frameLayout = (FrameLayout) tv.getParent();
			frameLayout.removeView(tv);
			frameLayout.destroyDrawingCache();

			if ((Integer) tv.getTag() == R.drawable.recipient_bg_numal_color) {

				mSelectSpan = spans[0];
				selectStart = start;
				selectEnd = end;

				tv.setTag(android.R.color.transparent);
				tv.setBackgroundResource(R.drawable.recipient_bg_numal_color);
				tv.setTextColor(0xffffffff);

				this.setSelection(getText().length());
				setCursorVisible(false);
			} else {
				tv.setTag(R.drawable.recipient_bg_numal_color);
				
				tv.setBackgroundResource(android.R.color.transparent);
				tv.setTextColor(0xff4cd964);

				if (needfouse) {
					setFmFocusable(true);
					setCursorVisible(false);
				}
			}

			Bitmap bitmap = ((BitmapDrawable) spans[0].getDrawable())
					.getBitmap();
			bitmap.recycle();
			bitmap = null;

			span = new ViewDrawableSpan(getContext(), tv);
			span.frame.setTag(frameLayout.getTag());
			getText().setSpan(span, start, end,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	}

	private void setMsgSelectSpan(boolean flag) {
		if (mSelectSpan != null) {
			// In read-only mode the press selects the chip and the release reaches here with it
			// still stored, so this toggle removes the highlight again.
			setSelectSpan(selectStart, selectEnd, false);
		}

		mFmTextWatcher.lastSplitIndex = getText().toString().lastIndexOf(' ') + 1;
		mSelectSpan = null;

		// 短信模式下的判断
		if (!flag) {
			if (pressedPosition >= mFirstSeparator.length()) {
				Editable mEditable = getText();
				int start = mFmCommaTokenizer.findTokenStart(mEditable,
						pressedPosition);
				int end = mFmCommaTokenizer.findTokenEnd(mEditable, start);
				if (end != start) {// 选择的是span
					Editable text = getText();
					getContext();
					String number = getSpanNumber(text, start, end);
					if (DebugLog.DEBUG)
						DebugLog.log(logTag, "number  ==== " + number);
				}
			}
		} else {
			if (pressedPosition >= mFirstSeparator.length()) {
				Spanned text = getText();
				if (pressedPosition <= text.length()) {
					int start = mFmCommaTokenizer.findTokenStart(text,
							pressedPosition);
					int end = mFmCommaTokenizer.findTokenEnd(text, start);
					setSelectSpan(start, end, true);
				}
			}
		}
	}

	public String updateSpanText(String defaultText, String number) {
		Spanned text = getText();
		// Rewrites the chip under the last touch. It returns mEqualStr when the chip already shows
		// number, or when number is empty and the chip shows defaultText. Otherwise it shows
		// number if non-empty, else defaultText, resets the style to normal and returns the text
		// shown. With no chip there, number comes back unchanged.
		if (pressedPosition <= text.length()) {
			int start = mFmCommaTokenizer.findTokenStart(text, pressedPosition);
			int end = mFmCommaTokenizer.findTokenEnd(text, start);
			if (end != start) {
				ViewDrawableSpan[] spans = getText().getSpans(start, end,
						ViewDrawableSpan.class);
				if (spans != null && spans.length > 0) {
					TextView textview = (TextView) spans[0].view;

					String viewText = textview.getText().toString();
					if (number.equals(viewText)) {
						return mEqualStr;
					} else {
						if(number.length() == 0 && defaultText.equals(viewText)){
							return mEqualStr; 
						}else if(number.length() != 0){
							defaultText = number;
						}
					}
					
					
					textview.setText(defaultText);
					if (DebugLog.DEBUG)
						DebugLog.log(logTag, "spans[0].getText()  = "
							+ textview.getText());
					FrameLayout frameLayout = (FrameLayout) textview
							.getParent();
					frameLayout.removeView(textview);
					frameLayout.destroyDrawingCache();
					
					textview.setTag(R.drawable.recipient_bg_numal_color);
					textview.setBackgroundResource(R.drawable.recipient_bg_numal_color);
					Bitmap bitmap = ((BitmapDrawable) spans[0].getDrawable())
							.getBitmap();
					bitmap.recycle();
					bitmap = null;

					ViewDrawableSpan span = new ViewDrawableSpan(getContext(),
							textview);
					span.frame.setTag(frameLayout.getTag());
					getText().setSpan(span, start, end,
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					return defaultText;
				}
			}
		}
		return number;

	}

	final boolean isNewMessage2() {
		// With no activity attached, the editor is treated as composing a new message.
		return activity == null ? true : activity.mIsNewMessage;
	}

	final boolean isOnlyHasFirstSplit2() {
		return mFirstSeparator.equals(getText().toString());
	}

	/**
	 * Both branches end by moving the cursor to the end of the text.
	 */
	private void setFmFocusable(boolean isFocusable) {
		if (isFocusable) {
			setFocusableInTouchMode(isFocusable);
			requestFocus();
		} else {
			setFocusableInTouchMode(isFocusable);
			clearFocus();
		}
		this.setSelection(getText().length());
	}

	public void mylog(String funcationName, String logInfo) {
		// While forwarding, log lines carry an extra marker prefix.
		if (activity != null && activity.mIsForwordMessage) {
			Log.d("ooo", "++++++ForwordMessage+++++++++++" + funcationName + "()" + "... ===== "
					+ logInfo);
		} else {
			Log.d("ooo", funcationName + "()" + "... ===== " + logInfo);

		}
	}

}
