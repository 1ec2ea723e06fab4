/*
 * Holds the built-in application configuration as plain public maps: global key/value params,
 * pages keyed by id, and lists of tabs keyed by group name. The parser in this package writes the
 * fields directly, and the getters return those same map objects. Pages and tabs are abstract, so
 * subclasses made through the two factory interfaces supply the ParamsResolver that turns a key
 * and the item's own params map into a value.
 */
package com.welvibex.core.application.data.impl;

import com.welvibex.core.application.data.BuiltInConfiguration;

import java.util.List;
import java.util.Map;

public class DefaultBuiltInConfiguration implements BuiltInConfiguration {
    /**
     * Each map stays null when the source declares no matching entries, because the parser creates
     * a map only on its first insert.
     */
    public Map<String, String> params;
    public Map<String, Page> pages;
    public Map<String, List<Tab>> tabs;

    @Override
    public Map<String, String> getParams() {
        return params;
    }

    @Override
    public Map<String, Page> getPages() {
        return pages;
    }

    @Override
    public Map<String, List<Tab>> getTabs() {
        return tabs;
    }

    public static abstract class AbstractPage implements Page {
        private static final long serialVersionUID = 8466224360665559383L;

        public String id;
        public String name;
        public String className;
        public Map<String, String> params;

        @Override
        public String getId() {
            return id;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public String getClassName() {
            return className;
        }

        @Override
        public String getParam(String key) {
            // Delegates to the two-argument form with the subclass's resolver, so the lookup and
            // the handling of a missing key are up to that resolver.
            return getParam(key, getParamsResolver());
        }

        @Override
        public String getParam(String key, ParamsResolver resolver) {
            // A null resolver gives null for every key; the raw params map is never read directly.
            return resolver != null ? resolver.resolveParam(key, params) : null;
        }

        protected abstract ParamsResolver getParamsResolver();
    }

    public static abstract class AbstractTab implements Tab {
        private static final long serialVersionUID = -1500435923801586157L;

        public String id;
        public String text;
        public String group;
        public String style;
        public String defaultPage;
        public List<String> pages;
        public Map<String, String> params;

        @Override
        public String getId() {
            return id;
        }

        @Override
        public String getText() {
            return text;
        }

        @Override
        public String getGroup() {
            return group;
        }

        @Override
        public String getStyle() {
            return style;
        }

        @Override
        public String getDefaultPage() {
            return defaultPage;
        }

        @Override
        public List<String> getPages() {
            return pages;
        }

        @Override
        public String getParam(String key) {
            return getParam(key, getParamsResolver());
        }

        @Override
        public String getParam(String key, ParamsResolver resolver) {
            return resolver != null ? resolver.resolveParam(key, params) : null;
        }

        protected abstract ParamsResolver getParamsResolver();
    }

    /**
     * The parser calls newInstance once per page or tab element and then writes its public fields,
     * so each call must return a new object.
     */
    public interface AbstractPagesFactory {
        public AbstractPage newInstance();
    }

    public interface AbstractTabsFactory {
        public AbstractTab newInstance();
    }
}
