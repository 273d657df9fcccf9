package mobi.ralvoto.emoji;

import android.view.View;
import android.widget.Button;

/**
 * Selects the face input: its label goes to the header and the emoji keyboard opens.
 */
final class FaceButtonClickListener implements View.OnClickListener {
    final RalvotoEmoji activity;

    FaceButtonClickListener(RalvotoEmoji activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.selectedIndex = 0;
        activity.headerTextView.setText(((Button) v).getText());
        EmojiManager.getInstance().hideKeyboard(activity.inputEditText);
        activity.keyboardContainer.setVisibility(View.VISIBLE);
        activity.keyboardVisible = true;
    }
}
