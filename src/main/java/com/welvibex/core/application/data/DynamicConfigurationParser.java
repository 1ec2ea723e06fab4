/*
 * Defines the contract for producing a DynamicConfiguration. Unlike the built-in parser, its
 * ConfigurationParseException extends Exception and is checked, so callers of parse must catch or
 * declare it. The two nested exception types share a simple name, so code that uses both must
 * qualify them.
 */
package com.welvibex.core.application.data;

/**
 * 解析{@link DynamicConfiguration}必须实现的规范
 */
public interface DynamicConfigurationParser {
    /**
     * 运行解析
     * @return 解析得到的{@link DynamicConfiguration}
     */
    DynamicConfiguration parse() throws ConfigurationParseException;

    /**
     * 动态配置项解析异常
     */
    public final static class ConfigurationParseException extends Exception {

        /**
         * A fixed serialVersionUID keeps the serialized form of the exception stable.
         */
        private static final long serialVersionUID = -2141859811755970290L;

        public ConfigurationParseException(String detailMessage) {
            super(detailMessage);
        }

        public ConfigurationParseException(Throwable throwable) {
            super(throwable);
        }

        public ConfigurationParseException(String detailMessage,
                                           Throwable throwable) {
            super(detailMessage, throwable);
        }

    }

}
