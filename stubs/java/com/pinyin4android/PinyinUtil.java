/*
 * Stand-in for pinyin4android's PinyinUtil (not served on Maven Central); hands on to pinyin4j.
 * toPinyin gives the sort key the contact lists read: each Chinese character as its lower-case pinyin
 * without tone (first reading), Latin letters in lower case, other characters unchanged, no spaces.
 */
package com.pinyin4android;

import android.content.Context;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public final class PinyinUtil {
	private PinyinUtil() {
	}

	/**
	 * The context is not used here, while pinyin4android uses it to reach its data.
	 */
	public static String toPinyin(Context context, String text) {
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
		StringBuilder sb = new StringBuilder();
		for (char c : text.toCharArray()) {
			String[] py = null;
			try {
				py = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				throw new IllegalStateException(e);
			}
			if (py != null && py.length > 0) {
				sb.append(py[0]);
			} else {
				sb.append(c >= 'A' && c <= 'Z' ? (char) (c + 32) : c);
			}
		}
		return sb.toString();
	}
}
