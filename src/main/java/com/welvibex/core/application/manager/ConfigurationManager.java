/*
 * Resolves named string parameters from layered sources and expands ${name} placeholders inside
 * them. It also exposes the tabs and pages parsed from a built-in XML resource. A lookup checks
 * four layers in order: the caller's ConfigurationParams, optional runtime values, a merged map
 * where custom values override the loaded dynamic configuration, and finally the built-in
 * parameters. Each value found is itself expanded, so getParamSync and formatSync call each other.
 * onCreate must run before any built-in lookup, because it parses the XML. Loading a different
 * dynamic configuration rebuilds the merged map and then calls the registered listeners.
 */
package com.welvibex.core.application.manager;

import android.app.Application;
import android.content.res.Resources;

import com.welvibex.core.application.BaseManager;
import com.welvibex.core.application.data.BuiltInConfiguration;
import com.welvibex.core.application.data.DynamicConfiguration;
import com.welvibex.core.application.data.impl.DefaultBuiltInConfiguration;
import com.welvibex.core.application.data.impl.DefaultBuiltInConfigurationParser;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ConfigurationManager extends BaseManager {

    /**
     * Guards mDynamicConfiguration, mCustomParams and mMergedParams; the listener set is guarded
     * by the instance monitor instead.
     */
    private static final Object LOCK = new Object();

    private static final ConfigurationManager DEFAULT = new ConfigurationManager();

    /**
     * Per-call params used whenever a caller passes none; its resolver routes back into this
     * manager.
     */
    private final ConfigurationParams mConfigurationParams = new ConfigurationParams(this);
    private final Map<String, String> mCustomParams = new HashMap<>();
    /**
     * Holds dynamic entries with custom entries put on top. invalidateMergedParams rebuilds it
     * wholesale, and putCustomParam(s) patches it in place.
     */
    private final Map<String, String> mMergedParams = new HashMap<>();

    private DynamicConfiguration mDynamicConfiguration;
    private BuiltInConfiguration mBuiltInConfiguration;

    /**
     * Created on first registration. LinkedHashSet keeps callbacks in registration order and
     * ignores a second registration of the same listener.
     */
    private Set<OnDynamicConfigurationChangedListener> mOnDynamicConfigurationChangedListeners;

    public static ConfigurationManager getDefault() {
        return DEFAULT;
    }

    @Override
    protected void onCreate(Application application) {
        super.onCreate(application);
        initBuiltInConfiguration(application);
    }

    private void initBuiltInConfiguration(Application app) {
        final Resources resources = app.getResources();
        final DefaultBuiltInConfigurationParser parser = new DefaultBuiltInConfigurationParser();
        // getIdentifier returns 0 when the app has no res/xml/builtin_configuration resource; the
        // parser receives that id as it is.
        parser.setXml(resources.getIdentifier("builtin_configuration", "xml", app.getPackageName()));
        parser.setResources(resources);
        // These factories make the parser build ConfigurableTab and ConfigurablePage objects,
        // whose parameters resolve through the default manager.
        parser.setTabsFactory(new ConfigurableTabsFactory());
        parser.setPagesFactory(new ConfigurablePagesFactory());
        mBuiltInConfiguration = parser.parse();
    }

    public void registerOnDynamicConfigurationChangedListener(OnDynamicConfigurationChangedListener listener) {
        // A null listener is ignored.
        if (listener != null) {
            synchronized (this) {
                if (mOnDynamicConfigurationChangedListeners == null) {
                    mOnDynamicConfigurationChangedListeners = new LinkedHashSet<>();
                }
                mOnDynamicConfigurationChangedListeners.add(listener);
            }
        }
    }

    public void unregisterOnDynamicConfigurationChangedListener(OnDynamicConfigurationChangedListener listener) {
        if (listener != null) {
            synchronized (this) {
                // Unregistering before any registration does nothing.
                if (mOnDynamicConfigurationChangedListeners != null) {
                    mOnDynamicConfigurationChangedListeners.remove(listener);
                }
            }
        }
    }

    public void notifyConfigurationLoaded(DynamicConfiguration configuration) {
        synchronized (LOCK) {
            final DynamicConfiguration existing = mDynamicConfiguration;
            // This is an identity check, so handing in the same instance again changes nothing and
            // fires no callback, while an equal but distinct object counts as a change. Passing
            // null after a load clears the dynamic layer, leaving only custom values in the merged
            // map, and reports firstLaunch as false.
            if (configuration != existing) {
                mDynamicConfiguration = configuration;
                // firstLaunch is true only when no dynamic configuration was held before.
                onDynamicConfigurationChanged(configuration, existing == null);
            }
        }
    }

    public boolean isConfigurationLoaded() {
        synchronized (LOCK) {
            return mDynamicConfiguration != null;
        }
    }

    private void onDynamicConfigurationChanged(DynamicConfiguration configuration, boolean firstLaunch) {
        // The rebuild runs before the listeners, so getParam calls made inside a callback already
        // see the new values.
        invalidateMergedParams(configuration);
        notifyOnDynamicConfigurationChangedListeners(firstLaunch);
    }

    private void notifyOnDynamicConfigurationChangedListeners(boolean firstLaunch) {
        final Object[] listeners;
        synchronized (this) {
            final Set<OnDynamicConfigurationChangedListener> set = mOnDynamicConfigurationChangedListeners;
            // Listeners are copied to an array under the monitor and called outside it, so a
            // listener may register or unregister during its callback without disturbing the loop.
            // The caller still holds LOCK while the callbacks run.
            listeners = ((set == null) || (set.size() <= 0) ? null : set.toArray());
        }
        if (listeners != null) {
            final int length = listeners.length;
            for (int i = 0; i < length; ++i) {
                ((OnDynamicConfigurationChangedListener) listeners[i]).onDynamicConfigurationChanged(this, firstLaunch);
            }
        }
    }

    public String getParam(String name) {
        return getParamSync(name, null, mConfigurationParams);
    }

    public String getParam(String name, ConfigurationParams configurationParams) {
        return getParamSync(name, null, (configurationParams == null) ? mConfigurationParams : configurationParams);
    }

    public BuiltInConfiguration.Page getPage(String name) {
        // Requires onCreate to have set mBuiltInConfiguration. Returns null when the configuration
        // has no page map or no page of that name.
        final Map<String, BuiltInConfiguration.Page> pages = mBuiltInConfiguration.getPages();
        return (pages == null) ? null : pages.get(name);
    }

    public List<BuiltInConfiguration.Tab> getTabs(String group) {
        final Map<String, List<BuiltInConfiguration.Tab>> tabs = mBuiltInConfiguration.getTabs();
        return (tabs == null) ? null : tabs.get(group);
    }

    public BuiltInConfiguration.Tab getTab(String group, String id) {
        // Scans the group's tabs and returns the first one whose id is equal. A null id, an
        // unknown group or no match all yield null.
        if (id != null) {
            final List<BuiltInConfiguration.Tab> tabs = getTabs(group);
            if (tabs != null) {
                for (BuiltInConfiguration.Tab tab : tabs) {
                    if (id.equals(tab.getId())) {
                        return tab;
                    }
                }
            }
        }
        return null;
    }

    public void putCustomParam(String key, String value) {
        synchronized (LOCK) {
            // Writing to both maps applies the value at once, without a rebuild. Keeping it in
            // mCustomParams lets it survive later rebuilds, where it is put on top of the dynamic
            // values. A null value makes the merged lookup miss, so getParamSync falls through to
            // the built-in params.
            mCustomParams.put(key, value);
            mMergedParams.put(key, value);
        }
    }

    public void putCustomParams(Map<String, String> params) {
        synchronized (LOCK) {
            // params must not be null, since HashMap.putAll dereferences it.
            mCustomParams.putAll(params);
            mMergedParams.putAll(params);
        }
    }

    private void invalidateMergedParams(DynamicConfiguration configuration) {
        // Runs under LOCK from notifyConfigurationLoaded. Clearing drops keys that the previous
        // dynamic configuration had and the new one lacks. For example, dynamic theme=dark plus
        // custom theme=light ends as light.
        final Map<String, String> map = mMergedParams;
        // clear all
        map.clear();
        // put dynamic (lowest priority)
        if (configuration != null) {
            // DynamicConfiguration is handed to putAll, so here it serves as a map of names to
            // values.
            map.putAll(configuration);
        }
        // put custom (highest priority)
        map.putAll(mCustomParams);
    }

    public String format(String value) {
        // Null text returns null without any lookup.
        return (value == null) ? null : formatSync(value, null, mConfigurationParams);
    }

    public String format(String value, ConfigurationParams configurationParams) {
        return (value == null) ? null : formatSync(value, null, (configurationParams == null) ? mConfigurationParams : configurationParams);
    }

    /**
     * Package-private accessor that the tab and page subclasses use as their resolver.
     */
    ConfigurationParams getConfigurationParams() {
        return mConfigurationParams;
    }

    /**
     * Returns null when no layer has the name. Example: with no per-call or runtime entry, custom
     * greeting="Hi ${user}" and built-in user="guest" are set. getParam("greeting") finds greeting
     * in the merged map, and formatSync then resolves ${user} through the same chain, giving "Hi
     * guest".
     */
    String getParamSync(String name,
                        Map<String, String> runtimeParams,
                        ConfigurationParams configurationParams) {
        // configurationParams must not be null; the public getters and formatters pass
        // mConfigurationParams instead of null.
        String value = configurationParams.get(name);
        if (value != null) {
            // A value from the per-call params is expanded too, with the same runtime and per-call
            // params.
            value = formatSync(value, runtimeParams, configurationParams);
        } else {
            // not found in configuration params
            // search in "runtime" params
            if (runtimeParams != null) {
                value = runtimeParams.get(name);
                if (value != null) {
                    // found!
                    return formatSync(value, runtimeParams, configurationParams);
                }
            }
            // search in dynamic params (may be overridden by custom params)
            synchronized (LOCK) {
                // The expansion below runs while LOCK is held. Nested lookups take LOCK again,
                // which Java monitors allow on the same thread.
                value = mMergedParams.get(name);
                if (value != null) {
                    // found!
                    return formatSync(value, runtimeParams, configurationParams);
                }
            }
            // search in built-in params
            final Map<String, String> builtInParams = mBuiltInConfiguration.getParams();
            if (builtInParams != null) {
                value = builtInParams.get(name);
                if (value != null) {
                    // found!
                    return formatSync(value, runtimeParams, configurationParams);
                }
            }
            // param not found
            value = null;
        }
        return value;
    }

    /**
     * Expands placeholders from the left, one name per pass. It stops when no "${" remains or the
     * first "${" has no closing brace after it. String.replace substitutes every identical
     * occurrence, so "${a}/${a}" with a=1 becomes "1/1" in one pass. Unknown names become empty,
     * so "x${missing}y" gives "xy".
     */
    String formatSync(String value, Map<String, String> runtimeParams, ConfigurationParams configurationParams) {
        do {
            // find for "${"
            final int curlyBraceIndex = value.indexOf("${");
            if (curlyBraceIndex == -1) {
                break;
            }

            // find for "}" after "${"
            final int closingCurlyBraceIndex = value.indexOf('}', curlyBraceIndex + 2);
            // No '}' follows the first "${", so no complete placeholder remains; an unclosed
            // "x${y" is returned unchanged.
            if (closingCurlyBraceIndex == -1) {
                break;
            }

            // extract param name
            final String paramName = value.substring(curlyBraceIndex + 2, closingCurlyBraceIndex);

            // The name goes through the full precedence chain, so the substituted value is already
            // expanded.
            String paramValue = getParamSync(paramName, runtimeParams, configurationParams);

            final String paramPlaceholder = value.substring(curlyBraceIndex, closingCurlyBraceIndex + 1);

            if (paramValue == null) {
                paramValue = "";
            }

            // replace placeholder with param value
            value = value.replace(paramPlaceholder, paramValue);
        } while (true);
        return value;
    }

    /**
     * Called after the merged map is rebuilt; isFirstRecord is true when no dynamic configuration
     * was held before.
     */
    public interface OnDynamicConfigurationChangedListener {

        void onDynamicConfigurationChanged(ConfigurationManager configurationManager, boolean isFirstRecord);
    }

    /**
     * Per-call parameter set, checked before every other layer. It is bound to one manager, whose
     * getParamSync it calls when built-in tabs or pages resolve names.
     */
    public static class ConfigurationParams implements BuiltInConfiguration.ParamsResolver {

        private final ConfigurationManager mConfigurationManager;

        /**
         * Null until the first put that has something to store; until then get returns null.
         */
        private Map<String, String> mDictionary;

        public ConfigurationParams() {
            this(ConfigurationManager.getDefault());
        }

        ConfigurationParams(ConfigurationManager configurationManager) {
            mConfigurationManager = configurationManager;
        }

        String get(String key) {
            return (mDictionary != null) ? mDictionary.get(key) : null;
        }

        public ConfigurationParams put(String key, boolean value) {
            return put(key, String.valueOf(value));
        }

        public ConfigurationParams put(String key, char value) {
            return put(key, String.valueOf(value));
        }

        public ConfigurationParams put(String key, int value) {
            return put(key, String.valueOf(value));
        }

        public ConfigurationParams put(String key, long value) {
            return put(key, String.valueOf(value));
        }

        public ConfigurationParams put(String key, float value) {
            return put(key, String.valueOf(value));
        }

        public ConfigurationParams put(String key, double value) {
            return put(key, String.valueOf(value));
        }

        public ConfigurationParams put(String key, Object value) {
            // A null object is stored as a null value, which get reports as absent, so the lookup
            // falls through to the next layer.
            return put(key, (value == null) ? null : value.toString());
        }

        public ConfigurationParams put(String key, String value) {
            getDictionary(true).put(key, value);
            return this;
        }

        public ConfigurationParams put(Map<String, String> params) {
            // A null or empty map leaves the dictionary unallocated.
            if ((params != null) && !params.isEmpty()) {
                getDictionary(true).putAll(params);
            }
            return this;
        }

        public ConfigurationParams put(ConfigurationParams configurationParams) {
            // Copies the other object's entries into this one. An object with no dictionary passes
            // null to put(Map), which does nothing.
            return (configurationParams == null) ? this : put(configurationParams.mDictionary);
        }

        private Map<String, String> getDictionary(boolean force) {
            Map<String, String> dictionary = mDictionary;
            // With force false, a missing dictionary stays null.
            if (force && (dictionary == null)) {
                mDictionary = dictionary = new HashMap<>();
            }
            return dictionary;
        }

        @Override
        public String resolveParam(String name, Map<String, String> runtimeParams) {
            // Passes itself as the per-call layer, so its entries outrank the runtimeParams the
            // caller supplies.
            return mConfigurationManager.getParamSync(name, runtimeParams, this);
        }
    }

    /**
     * Static shortcuts that delegate to the default manager.
     */
    public static final class Configs {

        private Configs() {
            // no instances
        }

        public static String getParam(String name) {
            return ConfigurationManager.getDefault().getParam(name);
        }

        public static String getParam(String name, ConfigurationParams configurationParams) {
            return ConfigurationManager.getDefault().getParam(name, configurationParams);
        }

        public static BuiltInConfiguration.Page getPage(String name) {
            return ConfigurationManager.getDefault().getPage(name);
        }

        public static List<BuiltInConfiguration.Tab> getTabs(String group) {
            return ConfigurationManager.getDefault().getTabs(group);
        }

        public static BuiltInConfiguration.Tab getTab(String group, String id) {
            return ConfigurationManager.getDefault().getTab(group, id);
        }

        public static void putCustomParam(String key, String value) {
            ConfigurationManager.getDefault().putCustomParam(key, value);
        }

        public static void putCustomParams(Map<String, String> params) {
            ConfigurationManager.getDefault().putCustomParams(params);
        }

        public static String format(String text) {
            return ConfigurationManager.getDefault().format(text);
        }

        public static String format(String text, ConfigurationParams configurationParams) {
            return ConfigurationManager.getDefault().format(text, configurationParams);
        }

        /**
         * Each method starts a fresh ConfigurationParams bound to the default manager, which
         * further put calls can extend before it goes to getParam or format.
         */
        public static final class Params {

            private Params() {
                // no instances
            }

            public static ConfigurationParams put(String key, boolean value) {
                return new ConfigurationParams().put(key, value);
            }

            public static ConfigurationParams put(String key, char value) {
                return new ConfigurationParams().put(key, value);
            }

            public static ConfigurationParams put(String key, int value) {
                return new ConfigurationParams().put(key, value);
            }

            public static ConfigurationParams put(String key, long value) {
                return new ConfigurationParams().put(key, value);
            }

            public static ConfigurationParams put(String key, float value) {
                return new ConfigurationParams().put(key, value);
            }

            public static ConfigurationParams put(String key, double value) {
                return new ConfigurationParams().put(key, value);
            }

            public static ConfigurationParams put(String key, Object value) {
                return new ConfigurationParams().put(key, value);
            }

            public static ConfigurationParams put(String key, String value) {
                return new ConfigurationParams().put(key, value);
            }

            public static ConfigurationParams put(Map<String, String> params) {
                return new ConfigurationParams().put(params);
            }

            public static ConfigurationParams put(ConfigurationParams params) {
                return new ConfigurationParams().put(params);
            }
        }
    }

    /**
     * Handed to the parser in initBuiltInConfiguration.
     */
    static final class ConfigurableTabsFactory implements DefaultBuiltInConfiguration.AbstractTabsFactory {

        @Override
        public ConfigurableTab newInstance() {
            return new ConfigurableTab();
        }
    }

    static final class ConfigurablePagesFactory implements DefaultBuiltInConfiguration.AbstractPagesFactory {

        @Override
        public ConfigurablePage newInstance() {
            return new ConfigurablePage();
        }
    }

    /**
     * Its parameters resolve against the default manager's shared params object.
     */
    static final class ConfigurableTab extends DefaultBuiltInConfiguration.AbstractTab {

        private static final long serialVersionUID = 1426329043768228883L;

        @Override
        protected BuiltInConfiguration.ParamsResolver getParamsResolver() {
            return ConfigurationManager.getDefault().getConfigurationParams();
        }
    }

    static final class ConfigurablePage extends DefaultBuiltInConfiguration.AbstractPage {

        private static final long serialVersionUID = -6914487767699110145L;

        @Override
        protected BuiltInConfiguration.ParamsResolver getParamsResolver() {
            return ConfigurationManager.getDefault().getConfigurationParams();
        }
    }
}
