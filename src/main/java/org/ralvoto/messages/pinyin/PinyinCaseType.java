package org.ralvoto.messages.pinyin;

import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;

/**
 * Letter case of pinyin output (pinyin4j's HanyuPinyinCaseType).
 */
public final class PinyinCaseType {
    public static final PinyinCaseType LOWERCASE = new PinyinCaseType(HanyuPinyinCaseType.LOWERCASE);

    final HanyuPinyinCaseType type;

    private PinyinCaseType(HanyuPinyinCaseType type) {
        this.type = type;
    }
}
