package org.ralvoto.messages.pinyin;

import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Pinyin readings of a Chinese character (pinyin4j's PinyinHelper); null for other characters.
 */
public final class PinyinHelper {

    private PinyinHelper() {
    }

    public static String[] toPinyinArray(char ch, PinyinFormat format) {
        try {
            return net.sourceforge.pinyin4j.PinyinHelper.toHanyuPinyinStringArray(ch, format.format);
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            e.printStackTrace();
            return null;
        }
    }
}
