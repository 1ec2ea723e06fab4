/*
 * Quotation item for a device, identified and titled by its config string, with a module count
 * kept alongside.
 */
package com.welvibex.app.bean;

public class QuotationDevice extends QuotationItem {

	private static final long serialVersionUID = 8757455166882920764L;

	public final String config;
	public final int module;

	public QuotationDevice(String config, int module) {
		this.config = config;
		this.module = module;
	}

	@Override
	public int getType() {
		return TYPE_DEVICE;
	}

	@Override
	public String getId() {
		return config;
	}

	@Override
	public String getTitle() {
		return config;
	}
}
