/*
 * Turns a Volley response into Gson trees. Each helper decodes the bytes to text with
 * BaseRequest.toString, which removes any byte order mark, then parses the text with JsonParser.
 * Subclasses supply the Volley parsing step and call these helpers from it.
 */
package com.welvibex.core.request;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

/**
 * The base implementation to handle the JSON response represented by
 * {@link BaseGsonRequest}.
 *
 * @see BaseRequest
 */
public abstract class BaseGsonRequest<T> extends BaseRequest<T> {

    /**
     * Gson's getAsJsonObject throws IllegalStateException when the parsed root is not a JSON
     * object.
     */
    public static JsonObject toJsonObject(NetworkResponse response)
            throws JsonSyntaxException, IllegalStateException {
        return toJson(toString(response)).getAsJsonObject();
    }

    public static JsonObject toJsonObject(String response)
            throws JsonSyntaxException, IllegalStateException {
        return toJson(response).getAsJsonObject();
    }

    /**
     * Gson's getAsJsonArray throws IllegalStateException when the parsed root is not a JSON array.
     */
    public static JsonArray toJsonArray(NetworkResponse response)
            throws JsonSyntaxException, IllegalStateException {
        return toJson(toString(response)).getAsJsonArray();
    }

    public static JsonArray toJsonArray(String response)
            throws JsonSyntaxException, IllegalStateException {
        return toJson(response).getAsJsonArray();
    }

    public static JsonElement toJson(NetworkResponse response)
            throws JsonSyntaxException, IllegalStateException {
        return toJson(toString(response));
    }

    /**
     * Bad JSON text raises JsonSyntaxException. The NetworkResponse overloads all end here after
     * the text is decoded.
     */
    public static JsonElement toJson(String response)
            throws JsonSyntaxException {
        return new JsonParser().parse(response);
    }

    public BaseGsonRequest(int method, String url, Response.Listener<T> listener,
            Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }
}
