/*
 * Holds dynamic configuration as a flat string map whose keys are dot-joined JSON paths.
 */
package com.welvibex.core.application.data.impl;

import com.welvibex.core.application.data.DynamicConfiguration;

import java.util.HashMap;

public class DefaultDynamicConfiguration extends HashMap<String, String> implements DynamicConfiguration {
    private static final long serialVersionUID = -6637289859783676839L;
}
