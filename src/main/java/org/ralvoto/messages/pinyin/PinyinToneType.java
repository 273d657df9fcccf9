package org.ralvoto.messages.pinyin;

import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;

/**
 * How tones are written in pinyin output (pinyin4j's HanyuPinyinToneType).
 */
public final class PinyinToneType {
    public static final PinyinToneType WITHOUT_TONE = new PinyinToneType(HanyuPinyinToneType.WITHOUT_TONE);

    final HanyuPinyinToneType type;

    private PinyinToneType(HanyuPinyinToneType type) {
        this.type = type;
    }
}
