/*
 * Drives an on-screen number pad that edits MyNumberActivity's numberInput together with
 * digitList, a parallel list holding one integer code per shown character. Each digit key is
 * tagged with its digit as text and shares this listener. A key press maps the tag back to a digit
 * and inserts it at the cursor in both the list and the field. Delete removes the code before the
 * cursor and rebuilds the whole text from the list. Cursor positions are used as list indexes, so
 * the list and the text must stay the same length.
 */
package org.ralvoto.messages.activity;

import android.text.Editable;
import android.view.View;
import android.widget.ImageView;

import org.ralvoto.messages7.R;

public final class NumberPadClickListener implements View.OnClickListener {
	final MyNumberActivity activity;
	private final ImageView zeroView;
	private final ImageView oneView;
	private final ImageView twoView;
	private final ImageView threeView;
	private final ImageView fourView;
	private final ImageView fiveView;
	private final ImageView sixView;
	private final ImageView sevenView;
	private final ImageView eightView;
	private final ImageView nineView;
	private final ImageView addView;
	private final ImageView deleteView;

	// The byte argument only selects this package-visible overload.
	NumberPadClickListener(MyNumberActivity flag, byte unused) {
		this(flag);
	}

	/**
	 * The views are looked up here, so the listener must be built after the activity's layout is
	 * set.
	 */
	private NumberPadClickListener(MyNumberActivity flag) {
		this.activity = flag;
		this.zeroView = (ImageView) flag.findViewById(R.id.zero);
		this.oneView = (ImageView) flag.findViewById(R.id.one);
		this.twoView = (ImageView) flag.findViewById(R.id.two);
		this.threeView = (ImageView) flag.findViewById(R.id.three);
		this.fourView = (ImageView) flag.findViewById(R.id.four);
		this.fiveView = (ImageView) flag.findViewById(R.id.five);
		this.sixView = (ImageView) flag.findViewById(R.id.six);
		this.sevenView = (ImageView) flag.findViewById(R.id.seven);
		this.eightView = (ImageView) flag.findViewById(R.id.eight);
		this.nineView = (ImageView) flag.findViewById(R.id.nine);
		this.addView = (ImageView) flag.findViewById(R.id.add);
		this.deleteView = (ImageView) flag.findViewById(R.id.delete);
		this.zeroView.setOnClickListener(this);
		this.zeroView.setTag("0");
		this.oneView.setOnClickListener(this);
		this.oneView.setTag("1");
		this.twoView.setOnClickListener(this);
		this.twoView.setTag("2");
		this.threeView.setOnClickListener(this);
		this.threeView.setTag("3");
		this.fourView.setOnClickListener(this);
		this.fourView.setTag("4");
		this.fiveView.setOnClickListener(this);
		this.fiveView.setTag("5");
		this.sixView.setOnClickListener(this);
		this.sixView.setTag("6");
		this.sevenView.setOnClickListener(this);
		this.sevenView.setTag("7");
		this.eightView.setOnClickListener(this);
		this.eightView.setTag("8");
		this.nineView.setOnClickListener(this);
		this.nineView.setTag("9");
		this.addView.setTag("10");
		this.deleteView.setOnClickListener(this);
	}

	/**
	 * Compares the text with each key's tag in turn. For example, "7" returns 7, and any text that
	 * matches no digit key, including "10", returns 10.
	 */
	final int digitForTag(String str) {

		if (str.equals(this.zeroView.getTag())) {
			return 0;
		} else if (str.equals(this.oneView.getTag())) {
			return 1;
		} else if (str.equals(this.twoView.getTag())) {
			return 2;
		} else if (str.equals(this.threeView.getTag())) {
			return 3;
		} else if (str.equals(this.fourView.getTag())) {
			return 4;
		} else if (str.equals(this.fiveView.getTag())) {
			return 5;
		} else if (str.equals(this.sixView.getTag())) {
			return 6;
		} else if (str.equals(this.sevenView.getTag())) {
			return 7;
		} else if (str.equals(this.eightView.getTag())) {
			return 8;
		} else {
			return str.equals(this.nineView.getTag()) ? 9 : 10;
		}
	}

	public final void onClick(View v) {

		if (v == this.deleteView) {
			// When the list is empty, the field and its hint are cleared instead.
			if (this.activity.digitList.size() > 0) {
				int cursorEndPos = this.activity.numberInput.getSelectionEnd();
				// Nothing is removed when the cursor is at the start or lies past the end of the
				// list.
				if (cursorEndPos != 0) {
					if (this.activity.digitList.size() >= cursorEndPos) {
						this.activity.digitList.remove(cursorEndPos - 1);
						StringBuffer sb = new StringBuffer();
						int elem;
						// Codes 10 and 11 show as "+", codes 12 to 15 as the first to fourth
						// characters of dialingCode, and all others as their decimal digits. For
						// example, [10, 4, 4] with the cursor at 3 becomes [10, 4], the text
						// becomes "+4" and the cursor moves to 2.
						for (int i = 0; i < this.activity.digitList.size(); i++) {
							elem = ((Integer) this.activity.digitList.get(i)).intValue();
							if (elem == 10 || elem == 11) {
								sb.append("+");
							} else if (elem == 12) {
								sb.append(MyNumberActivity.dialingCode.charAt(0));
							} else if (elem == 13) {
								sb.append(MyNumberActivity.dialingCode
										.charAt(1));
							} else if (elem == 14) {
								sb.append(MyNumberActivity.dialingCode.charAt(2));
							} else if (elem == 15) {
								sb.append(MyNumberActivity.dialingCode.charAt(3));
							} else {
								sb.append(String.valueOf(elem));
							}
						}
						this.activity.numberInput.setText(sb.toString());
						this.activity.numberInput.setSelection(cursorEndPos - 1);
					}
				}
			} else {
				this.activity.numberInput.setText(null);
				this.activity.numberInput.setHint(null);
			}
		} else {
			int curDigit = digitForTag(v.getTag().toString());
			int curPos = this.activity.numberInput.getSelectionStart();
			// A negative start, as when there is no selection, or a start beyond the list adds
			// nothing.
			if (curPos >= 0 && curPos <= this.activity.digitList.size()) {
				this.activity.digitList.add(curPos, Integer.valueOf(curDigit));
				Editable editor = this.activity.numberInput.getEditableText();
				// At or past the end of the text the digit is appended; otherwise it is inserted
				// at the cursor. For example, "12" with the cursor at 1 and key 5 gives the list
				// [1, 5, 2] and the text "152".
				if (curPos < 0 || curPos >= editor.length()) {
					editor.append(String.valueOf(curDigit));
				} else {
					editor.insert(curPos, String.valueOf(curDigit));
				}
			}
		}
	}
}
