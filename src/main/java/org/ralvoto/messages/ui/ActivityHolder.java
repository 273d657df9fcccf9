package org.ralvoto.messages.ui;

/**
 * One question of the OTR question list, and whether it is the picked one.
 */
final class ActivityHolder {
    final ComposeMessageActivity activity;
    String text;
    private boolean flag;

    ActivityHolder(ComposeMessageActivity activity) {
        this.activity = activity;
    }

    final String getText() {
        return this.text;
    }

    final void setText(String text) {
        this.text = text;
    }

    final boolean getFlag() {
        return this.flag;
    }

    final void setFlag(Boolean flag) {
        this.flag = flag.booleanValue();
    }
}
