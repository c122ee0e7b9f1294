/*
 * Accepts only 11-digit strings that start with 1 followed by a digit from 3 to 9; null returns
 * false.
 */
package cn.britenor.weixue.library.utils;

import java.util.regex.Pattern;

public class CheckFormat {

	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

	public static boolean isMobileNO(String mobile) {
		return mobile != null && MOBILE.matcher(mobile).matches();
	}
}
