package org.ralvoto.messages.pinyin;

import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

/**
 * How ü is written in pinyin output (pinyin4j's HanyuPinyinVCharType).
 */
public final class PinyinVCharType {
    public static final PinyinVCharType WITH_V = new PinyinVCharType(HanyuPinyinVCharType.WITH_V);

    final HanyuPinyinVCharType type;

    private PinyinVCharType(HanyuPinyinVCharType type) {
        this.type = type;
    }
}
