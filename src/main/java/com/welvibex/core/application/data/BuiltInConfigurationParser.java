/*
 * Defines the contract for producing a BuiltInConfiguration. Parse failures are reported with an
 * unchecked ConfigurationParseException, so callers are not forced to catch them. Its constructors
 * pass through to RuntimeException's message and cause forms.
 */
package com.welvibex.core.application.data;

/**
 * 解析{@link BuiltInConfiguration}必须实现的规范
 */
public interface BuiltInConfigurationParser {

    /**
     * 内置配置项解析异常，该异常为运行时异常
     */
    public static final class ConfigurationParseException extends RuntimeException {

        /**
         * A fixed serialVersionUID keeps the serialized form of the exception stable.
         */
        private static final long serialVersionUID = -2199075359194960922L;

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

    /**
     * 运行解析
     * @return 解析得到的{@link BuiltInConfiguration}
     */
    BuiltInConfiguration parse() throws ConfigurationParseException;

}
