/*
 * Null-tolerant readers for Gson trees. Each member accessor fetches the element through opt,
 * which yields null for a null object or an absent member. It then checks the element's kind and
 * returns a default (false, 0 or null) rather than converting an element of the wrong kind. A
 * JsonNull member counts as absent, because it is neither a primitive, an object nor an array.
 */
package com.welvibex.core.util;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class GsonUtils {

    private GsonUtils() {
    }

    public static boolean optBoolean(JsonObject json, String memberName) {
        return optBoolean(opt(json, memberName));
    }

    public static boolean optBoolean(JsonElement json) {
        // Short-circuiting means getAsBoolean runs only on a non-null primitive; anything else
        // reads as false.
        return json != null && json.isJsonPrimitive() && json.getAsBoolean();
    }

    public static int optInt(JsonObject json, String memberName) {
        return optInt(opt(json, memberName));
    }

    public static int optInt(JsonElement json) {
        // A missing member, a JSON null and an object or array all yield 0, the same as a real
        // zero, so callers cannot tell them apart.
        return json != null && json.isJsonPrimitive() ? json.getAsInt() : 0;
    }

    public static String optString(JsonObject json, String memberName) {
        return optString(opt(json, memberName));
    }

    public static String optString(JsonElement json) {
        return json != null && json.isJsonPrimitive() ? json.getAsString() : null;
    }

    public static JsonObject optJsonObject(JsonObject json, String... memberNames) {
        // Walks the names as a path, each step looking inside the previous object. For
        // {"a":{"b":{}}} with names a, b it returns the innermost {}. A missing or non-object
        // step, as with a, x, ends the loop with null, and passing no names returns json
        // unchanged.
        for (int i = 0; i < memberNames.length && json != null; i++) {
            json = optJsonObject(json, memberNames[i]);
        }
        return json;
    }

    public static JsonObject optJsonObject(JsonObject json, String memberName) {
        return optJsonObject(opt(json, memberName));
    }

    public static JsonObject optJsonObject(JsonElement json) {
        return json != null && json.isJsonObject() ? json.getAsJsonObject() : null;
    }

    public static JsonArray optJsonArray(JsonObject json, String memberName) {
        return optJsonArray(opt(json, memberName));
    }

    public static JsonArray optJsonArray(JsonElement json) {
        return json != null && json.isJsonArray() ? json.getAsJsonArray() : null;
    }

    public static JsonElement opt(JsonObject json, String memberName) {
        // JsonObject.get returns null for an absent member, which the typed overloads treat the
        // same as a null object.
        return json != null ? json.get(memberName) : null;
    }
}
