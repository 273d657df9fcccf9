package mobi.ralvoto.emoji;

import android.view.View;

/**
 * Empties the input.
 */
final class ClearButtonClickListener implements View.OnClickListener {
    final RalvotoEmoji activity;

    ClearButtonClickListener(RalvotoEmoji activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.inputEditText.setText("");
    }
}
