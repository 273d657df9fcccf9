package mobi.ralvoto.emoji;

import mobi.ralvoto.res.R;

/**
 * Layout of the emoji sample screen.
 */
final class EmojiLayouts {
    static final int main = R.layout.emoji_sample;
}
