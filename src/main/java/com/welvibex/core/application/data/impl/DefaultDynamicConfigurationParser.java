/*
 * Flattens a Gson JsonObject into a DefaultDynamicConfiguration by walking it recursively and
 * joining nested object keys with dots. Arrays are stored as their JSON text and primitives as
 * their string form, so every stored value is a String.
 */
package com.welvibex.core.application.data.impl;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.welvibex.core.application.data.DynamicConfigurationParser;

import java.util.Map;

public final class DefaultDynamicConfigurationParser implements DynamicConfigurationParser {
    private final JsonObject mJSON;

    public DefaultDynamicConfigurationParser(JsonObject JSON) {
        mJSON = JSON;
    }

    @Override
    public DefaultDynamicConfiguration parse() throws ConfigurationParseException {
        // A null object yields an empty configuration, because parseParams ignores null elements.
        return parseJSON(mJSON);
    }

    private DefaultDynamicConfiguration parseJSON(JsonObject json) {
        DefaultDynamicConfiguration configuration = new DefaultDynamicConfiguration();
        parseParams(json, null, configuration);
        return configuration;
    }

    /**
     * Example: {"a":{"b":1,"c":[1,2]}} gives "a.b" = "1" and "a.c" = "[1,2]". JSON null values and
     * empty objects add no entry, and a later duplicate flattened key overwrites the earlier one.
     */
    private static void parseParams(JsonElement jsonElement, String name, Map<String, String> params) {
        if (jsonElement != null) {
            if (jsonElement.isJsonObject()) {
                JsonObject object = jsonElement.getAsJsonObject();

                for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
                    String key = entry.getKey();
                    JsonElement value = entry.getValue();

                    if (name != null) {
                        key = name + '.' + key;
                    }

                    parseParams(value, key, params);
                }
            } else if (jsonElement.isJsonArray()) {
                params.put(name, jsonElement.toString());
            } else if (jsonElement.isJsonPrimitive()) {
                params.put(name, jsonElement.getAsString());
            }
        }
    }
}
