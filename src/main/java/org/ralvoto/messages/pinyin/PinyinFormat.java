package org.ralvoto.messages.pinyin;

import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;

/**
 * Output format of PinyinHelper (pinyin4j's HanyuPinyinOutputFormat).
 */
public final class PinyinFormat {
    final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

    public PinyinFormat() {
    }

    public void setCaseType(PinyinCaseType caseType) {
        format.setCaseType(caseType.type);
    }

    public void setToneType(PinyinToneType toneType) {
        format.setToneType(toneType.type);
    }

    public void setVCharType(PinyinVCharType vCharType) {
        format.setVCharType(vCharType.type);
    }
}
