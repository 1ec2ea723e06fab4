/*
 * Fetches the country list with a GET to the URL configured under the api_countries key and parses
 * the body into Countries with CountriesParser. A null result is rejected by the base class check.
 */
package com.welvibex.app.request.impl;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.JsonSyntaxException;
import com.welvibex.app.bean.Countries;
import com.welvibex.app.parser.CountriesParser;
import com.welvibex.app.request.SchneiderBaseRequest;
import com.welvibex.core.application.manager.ConfigurationManager;

public class CountriesRequest extends SchneiderBaseRequest<Countries> {

	public CountriesRequest(final Response.Listener<Countries> listener, final Response.ErrorListener errorListener) {
		super(Method.GET, generateFeed(), listener, errorListener);

		// Turns caching on explicitly for this GET request.
		setShouldCache(true);
	}

	private static String generateFeed() {
		return ConfigurationManager.Configs.getParam("api_countries");
	}

	@Override
	protected Countries parseData(final String string) throws JsonSyntaxException, VolleyError {
		return CountriesParser.parse(string);
	}
}
