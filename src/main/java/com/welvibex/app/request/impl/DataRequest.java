/*
 * Sends the caller's data string in a GET to the URL built from the api_data configuration entry.
 * It then stores the returned body through QuotationManager under the caller's id and delivers the
 * resulting QuotationInformation. DataParams carries both values, and id is only read once the
 * response arrives.
 */
package com.welvibex.app.request.impl;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.JsonSyntaxException;
import com.welvibex.app.application.manager.QuotationManager;
import com.welvibex.app.bean.QuotationInformation;
import com.welvibex.app.request.SchneiderBaseRequest;
import com.welvibex.core.application.manager.ConfigurationManager;

public class DataRequest extends SchneiderBaseRequest<QuotationInformation> {

	private final DataParams mParams;
	private final QuotationManager mQuotationManager;

	public DataRequest(final DataParams params, final Response.Listener<QuotationInformation> listener,
			final Response.ErrorListener errorListener) {
		super(Method.GET, generateFeed(params), listener, errorListener);

		mParams = params;
		mQuotationManager = QuotationManager.getDefault();

		setShouldCache(true);
	}

	private static String generateFeed(final DataParams params) {
		// This runs inside the super call, before mParams is assigned, so it reads the params
		// argument directly. Its data value fills the data parameter of the configured template.
		return ConfigurationManager.Configs.getParam("api_data", ConfigurationManager.Configs.Params
				.put("data", params.data));
	}

	@Override
	protected QuotationInformation parseData(final String data) throws JsonSyntaxException, VolleyError {
		// A null or empty body yields null, which validateData turns into ServerError, so nothing
		// is saved for it.
		return data == null || data.length() == 0 ? null : mQuotationManager.saveData(mParams.id, data);
	}

	public static class DataParams {
		public String id;
		public String data;

		public DataParams(final String id, final String data) {
			this.id = id;
			this.data = data;
		}
	}
}
