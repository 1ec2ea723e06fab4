package com.welvibex.core.application.data;

import java.util.Map;

/**
 * 动态配置项，仅支持String类型的值
 */
public interface DynamicConfiguration extends Map<String, String> {

}
