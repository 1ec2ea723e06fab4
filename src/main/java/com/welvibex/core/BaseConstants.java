package com.welvibex.core;

/**
 * 基础的常量
 */
public interface BaseConstants {

	/**
	 * 表示TabGroup的属性，字符串类型
	 */
	public static final String EXTRA_TAB_GROUP = "com.welvibex.core.BaseConstants.intent.extra.TAB_GROUP"; 

	/**
	 * 表示TabId的属性，字符串类型
	 */
	public static final String EXTRA_TAB_ID = "com.welvibex.core.BaseConstants.intent.extra.TAB_ID"; 
	
	/**
	 * 表示PageId的属性，字符串类型
	 */
	public static final String EXTRA_PAGE_ID = "com.welvibex.core.BaseConstants.intent.extra.PAGE_ID"; 

}
