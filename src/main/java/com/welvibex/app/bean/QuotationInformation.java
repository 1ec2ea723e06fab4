/*
 * Holds a quotation's update time as an unparsed string.
 */
package com.welvibex.app.bean;

public class QuotationInformation {

	public String updateTime;
}
