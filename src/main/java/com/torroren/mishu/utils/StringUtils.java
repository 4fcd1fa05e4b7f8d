/*
 * Strips trailing spaces and newlines from a string; input that is empty or only whitespace under
 * trim() comes back as the empty string.
 */
package com.torroren.mishu.utils;

public class StringUtils {
	/**
	 * 去掉字符串末尾的空格和换行
	 */
	public static String deleteEndSpace(String oldString) {
		if (oldString.trim().equals("")) { // 字符串为空或者只有空格
			return "";
		} else { // 不为空格
			int j = oldString.length();
			if (j > 0) {
				int i;
				for (i = oldString.length() - 1; i >= 0; i--) {
					if (oldString.charAt(i) == ' ' || oldString.charAt(i) == '\n') {
						continue;
					} else {
						// Example: for "ab \n " the loop skips indexes 4, 3 and 2 and stops at 1,
						// so j is 1 and substring(0, 2) gives "ab".
						j = i;
						break;
					}
				}
				if(j < oldString.length()){
					return oldString.substring(0, j + 1);
				}else{
					return oldString.substring(0, j);
				}
				
			} else {
				return oldString;
			}
		}
	}
}
