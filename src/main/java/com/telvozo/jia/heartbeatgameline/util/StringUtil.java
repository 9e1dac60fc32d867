/*
 * Shared static string helpers: emptiness checks, literal (non-regex) split and replace, substring
 * counting, whitespace removal and a width-style character count. Helpers that take strings
 * through indexOf match literal text, so separators and search text need no regex escaping.
 */
package com.telvozo.jia.heartbeatgameline.util;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 	通用的字符串工具
 */
public class StringUtil {
	/**
	 * @param o 校验对象 是否为empty
	 * @return	
	 * 1,o==null 则认为为空，
	 * 2,String.trim等于"",则认为为空
	 */
	public static final boolean isEmpty(Object o){
        // Trims by default, so a whitespace-only String such as "  " counts as empty.
        return isEmpty(o, true);
	}
	
	/**
	 * @param o 校验对象 是否为empty
	 * @param trim	 校验类型  true  String.trim等于"",则认为为空
	 * @return	
	 */
	public static final boolean isEmpty(Object o, boolean trim){
        if (o == null)
        	return true;
        // Only null or a String can be empty. Any other non-null object, including a non-String
        // CharSequence, returns false.
        if (o instanceof String){
        	String s = (String)o;
        	if (trim != false && "".equals(s.trim()))
        		return true;
        	if(trim == false && "".equals(s))
        		return true;
        	return false;
        }else{
        	return false;
        }
	}

	
	/**
	 * @param str 校验字符串
	 * @return	
	 * 是否为数字字符串
	 */
	public static boolean isNumeric(String str) {
		// An empty string has no characters to reject and returns true. Character.isDigit also
		// accepts non-ASCII Unicode digits.
		for (int i = 0; i < str.length(); i++) {
			if (!Character.isDigit(str.charAt(i))) {
				return false;
			}
		}
		return true;
	}
	/**
	 * @param s 分割字符串 
	 * @param separator 分割东西
	 * @return	List
	 * 返回 分割后的字符串数组
	 */
	public static List<String> split(String s, String separator) {
		// A null, empty or whitespace-only input returns null rather than an empty list.
		if (isEmpty(s)) {
			return null;
		}
		List<String> list = new ArrayList<String>();
		String str = s;
		int len = s.length();
		int i = str.indexOf(separator);
		if (i == -1) {
			list.add(s);
		} else {
			// Empty pieces are kept. Example: "a,,b" with "," gives [a, "", b], and "a," gives [a,
			// ""].
			while (i > -1) {
				len = str.length();
				list.add(str.substring(0, i));
				str = str.substring(separator.length() + i, len);
				i = str.indexOf(separator);
				if (i == -1) {
					list.add(str.substring(0, str.length()));
				}

			}
		}
		return list;
	}
	
	/**
	 * @param strSource 需要转换的字符串
	 * @param strOld	老的字符串
	 * @param strNew	新的字符串
	 * @return
	 * 对目标字符串进行替换，并返回替换后的字符串
	 * 对老的字符串 替换为 新的字符串
	 */
	public static String replaceAll(String strSource, String strOld, String strNew) {
		// Literal replacement with no regex. Example: ("aXbX", "X", "-") gives "a-b-". An empty
		// strOld returns the source unchanged.
		if (strSource == null || strOld == null || strNew == null)
			return strSource;
		if (strOld.length() == 0)
			return strSource;
		
		String strDest = "";
		int iOldLength = strOld.length();
		int iStartIndex = strSource.indexOf(strOld);
		while (iStartIndex >= 0) {
			String strTemp = strSource.substring(0, iStartIndex);
			strDest = strDest + strTemp + strNew;
			strSource = strSource.substring(iStartIndex + iOldLength, strSource.length());
			iStartIndex = strSource.indexOf(strOld);
		}
		strDest = strDest + strSource;
		return strDest;
	}
	
	/**
	 * @param obj
	 * @param ret
	 * @return
	 * 对象为空 返回ret 对象不为空，返回 对象的 ToString
	 */
	public static String ifNull(Object obj, String ret) {
		return obj != null ? obj.toString() : ret;
	}
	/**
	 * @param s1 
	 * @param s2
	 * @return
	 *  相等返回true，不相等返回false
	 */
	public static boolean equalStr(String s1, String s2) {
		if (s1 == null && s2 == null)
			return true;
		if (s1 == null || s2 == null)
			return false;
		return s1.equals(s2);
	}
	
	/**
	 * @param s 
	 * @param sub
	 * @return
	 *  子串 sub 在 s 中出现的次数
	 */
	public static int getSubStrCount(String s,String sub){
		if(s==null || sub==null)
			return 0;
		int count = 0;
		int start = -1;
		// Restarts one character after the previous match, so overlaps count: "aaa" with "aa"
		// gives 2.
		while ((start = s.indexOf(sub, start + 1)) >= 0) {
			count++;
		}
		return count;
	}
	public static int getStringHasStrSize(String str,String des){
		int cnt=0;
		int offset = 0;
        // Jumps past each match, so matches do not overlap: "aaa" with "aa" gives 1, unlike
        // getSubStrCount.
        while ((offset = str.indexOf(des, offset)) != -1) {
        	offset += des.length();
        	cnt++;
        }
		return cnt;
	}
	public static String removeBlanks(String content) {
		if (content == null) {
			return null;
		}
		StringBuilder buff = new StringBuilder();
		buff.append(content);
		// Walks backward so that deleting a character does not shift the indices still to be
		// checked.
		for (int i = buff.length() - 1; i >= 0; i--) {
			if (' ' == buff.charAt(i) || ('\n' == buff.charAt(i))
					|| ('\t' == buff.charAt(i)) || ('\r' == buff.charAt(i))) {
				buff.deleteCharAt(i);
			}
		}
		return buff.toString();
	}

    public static int counterChars(String str) {  
        int counter = 0;  
        if (TextUtils.isEmpty(str))
        	return counter;
        for (int i = 0; i < str.length(); i++) {  
            int tmp = str.charAt(i);  
            // Characters 1 to 126 count 1 and every other char, including 0 and 127, counts 2.
            // Example: "ab中" gives 1 + 1 + 2 = 4.
            if (tmp > 0 && tmp < 127) {  
                counter += 1;  
            } else {  
                counter += 2;  
            }  
        }  
        return counter;  
    }  
}
