/*
 * Defines two public string constants whose values name a new-friends item and a groups item.
 */
package com.torroren.mishu;

/**常量类
 */
public class Constant {
	public static final String NEW_FRIENDS_USERNAME="item_new_friends";
	public static final String GROUP_USERNAME="item_groups";
}
