/*
 * Two conversion helpers: Chinese text to toneless lowercase pinyin, and base64 text to a Bitmap.
 */
package com.telvozo.jia.heartbeatgameline.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class Utils {

	/**
	 * 汉字转为小写无声调的拼音，其它字符原样保留，例如 广东 -> guangdong
	 */
	public static String getPingYin(String src) {
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		// WITH_V writes ü as v, so 女 becomes nv.
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
		StringBuilder out = new StringBuilder();
		try {
			for (char c : src.toCharArray()) {
				// Only the first reading of a character with several readings is kept. Characters
				// with no pinyin, such as digits or Latin letters, are appended unchanged.
				String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(c, format);
				if (pinyin != null && pinyin.length > 0) {
					out.append(pinyin[0]);
				} else {
					out.append(c);
				}
			}
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			// On a format error, the text converted so far is returned.
			e.printStackTrace();
		}
		return out.toString();
	}

	/**
	 * base64 字符串转为 Bitmap，解不出时返回 null
	 */
	public static Bitmap stringtoBitmap(String string) {
		try {
			byte[] bytes = Base64.decode(string, Base64.DEFAULT);
			// decodeByteArray yields null for bytes that are not an image, so null comes back both
			// for bad base64 and for non-image data.
			return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			return null;
		}
	}
}
