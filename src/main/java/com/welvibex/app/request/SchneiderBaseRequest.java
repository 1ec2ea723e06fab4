/*
 * Base for Volley requests that produce a typed result from the response body. The body is read as
 * a string, turned into an object by the subclass's parseData, checked by validateData, then
 * delivered with cache headers parsed from the response.
 */
package com.welvibex.app.request;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.JsonSyntaxException;
import com.welvibex.core.request.BaseGsonRequest;

public abstract class SchneiderBaseRequest<T> extends BaseGsonRequest<T> {

	public SchneiderBaseRequest(final int method, final String url, final Response.Listener<T> listener,
			final Response.ErrorListener errorListener) {
		super(method, url, listener, errorListener);

		// POST requests are kept out of the cache. A subclass may still call setShouldCache again
		// after this constructor returns.
		if( method == Method.POST ) setShouldCache(false);
	}

	@Override
	protected final Response<T> parseNetworkResponse(final NetworkResponse response) {
		Response<T> result;

		try {
			final String data = toString(response);
			final T t = parseData(data);

			validateData(t);

			result = Response.success(t, HttpHeaderParser.parseCacheHeaders(response));
		} catch( final JsonSyntaxException e ) {
			result = Response.error(new ParseError(e));
		} catch( final VolleyError e ) {
			result = Response.error(e);
		}

		return result;
	}

	protected abstract T parseData(String s) throws JsonSyntaxException, VolleyError;

	protected void validateData(final T t) throws VolleyError {
		// A null parse result, including one a subclass returns for empty input, is reported as
		// ServerError.
		if( t == null ) {
			throw new ServerError();
		}
	}
}
