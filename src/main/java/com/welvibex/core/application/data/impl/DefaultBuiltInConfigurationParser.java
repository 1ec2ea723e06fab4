/*
 * Builds a DefaultBuiltInConfiguration from an Android XML resource by walking it as a pull-parser
 * event stream. The resources and resource id setters must be called before parse, and the page
 * and tab factories before any document that contains pages or tabs. Start tags switch a section
 * state (params, pages, tabs) or remember the open page or tab, so later param and nested page
 * elements attach to the innermost open item; end tags clear that state again. Include elements
 * recursively parse another resource into the same configuration. The state lives in instance
 * fields, so one parser must not run two parses at once.
 */
package com.welvibex.core.application.data.impl;

import android.content.res.Resources;
import android.content.res.Resources.NotFoundException;
import android.content.res.XmlResourceParser;

import com.welvibex.core.application.data.BuiltInConfiguration;
import com.welvibex.core.application.data.BuiltInConfigurationParser;
import com.welvibex.core.application.data.impl.DefaultBuiltInConfiguration.AbstractPage;
import com.welvibex.core.application.data.impl.DefaultBuiltInConfiguration.AbstractPagesFactory;
import com.welvibex.core.application.data.impl.DefaultBuiltInConfiguration.AbstractTab;
import com.welvibex.core.application.data.impl.DefaultBuiltInConfiguration.AbstractTabsFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class DefaultBuiltInConfigurationParser implements BuiltInConfigurationParser {
    private Resources mResources;
    private int mId;
    /**
     * Current section, one of the STATE_ constants: set by a section's start tag and reset to
     * STATE_IDLE by its end tag.
     */
    private int mTempState;
    private AbstractPage mTempPage;
    private AbstractTab mTempTab;
    /**
     * Group attribute of the open tabs element, copied onto each tab parsed inside it; it is null
     * outside tabs or when no group was given.
     */
    private String mTempGroup;

    private AbstractPagesFactory mPagesFactory;
    private AbstractTabsFactory mTabsFactory;

    private static final int STATE_IDLE = 0;
    private static final int STATE_PARAMS = 1;
    private static final int STATE_PAGES = 2;
    private static final int STATE_TABS = 3;

    public DefaultBuiltInConfigurationParser() {
        mTempState = STATE_IDLE;
    }

    public DefaultBuiltInConfigurationParser setXml(int xml) {
        mId = xml;
        return this;
    }

    public DefaultBuiltInConfigurationParser setResources(Resources resources) {
        mResources = resources;
        return this;
    }

    public DefaultBuiltInConfigurationParser setTabsFactory(AbstractTabsFactory factory) {
        mTabsFactory = factory;
        return this;
    }

    public DefaultBuiltInConfigurationParser setPagesFactory(AbstractPagesFactory factory) {
        mPagesFactory = factory;
        return this;
    }

    @Override
    public DefaultBuiltInConfiguration parse() throws ConfigurationParseException {
        return parse(mId, new DefaultBuiltInConfiguration());
    }

    private DefaultBuiltInConfiguration parse(int id, DefaultBuiltInConfiguration configuration)
            throws ConfigurationParseException {
        XmlResourceParser parser = null;

        try {
            parser = mResources.getXml(id);

            if (parser != null) {
                int eventType = parser.getEventType();
                String name;

                // Only START_TAG and END_TAG events are acted on; the switch skips text and all
                // other events.
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    switch (eventType) {
                        case XmlPullParser.START_TAG:
                            name = parser.getName();

                            if ("include".equalsIgnoreCase(name)) {
                                include(parser, configuration);
                            } else {
                                start(parser, name, configuration);
                            }
                            break;

                        case XmlPullParser.END_TAG:
                            name = parser.getName();

                            // An include end tag needs no handling, because include() has already
                            // restored the state when its start tag was seen.
                            if (!"include".equalsIgnoreCase(name)) {
                                end(name);
                            }
                            break;
                    }

                    eventType = parser.next();
                }
            }

            return configuration;
        } catch (NotFoundException | IOException | XmlPullParserException e) {
            throw new ConfigurationParseException(e);
        } finally {
            // Runs on success and on failure, so a failed parse leaves no section, page, tab or
            // group behind for the next call.
            cleanup();

            if (parser != null) {
                parser.close();
            }
        }
    }

    private void start(XmlResourceParser parser, String name, DefaultBuiltInConfiguration configuration)
            throws ConfigurationParseException {
        if ("params".equalsIgnoreCase(name)) {
            mTempState = STATE_PARAMS;
        } else if ("pages".equalsIgnoreCase(name)) {
            mTempState = STATE_PAGES;
        } else if ("tabs".equalsIgnoreCase(name)) {
            // parseTabs always returns true, so a tabs element always enters STATE_TABS.
            if (parseTabs(parser)) {
                mTempState = STATE_TABS;
            }
        } else if ("page".equalsIgnoreCase(name)) {
            // Inside an open tab a page element is only a reference, and its id attribute is added
            // to the tab's page list. Outside a tab it defines a page, but only within a pages
            // section.
            if (mTempTab != null) {
                attachPage(parser.getIdAttribute(), mTempTab);
            } else if (mTempState == STATE_PAGES) {
                mTempPage = parsePage(parser, configuration);
            }
        } else if ("tab".equalsIgnoreCase(name)) {
            if (mTempState == STATE_TABS) {
                mTempTab = parseTab(parser, configuration);
            }
        } else if ("param".equalsIgnoreCase(name)) {
            // A param attaches to the open page first, then to the open tab, and otherwise to the
            // top-level params when inside any section; a param outside every section is ignored.
            if (mTempPage != null) {
                mTempPage.params = parseParam(parser, mTempPage.params);
            } else if (mTempTab != null) {
                mTempTab.params = parseParam(parser, mTempTab.params);
            } else if (mTempState != STATE_IDLE) {
                configuration.params = parseParam(parser, configuration.params);
            }
        }
    }

    /**
     * Closing a section does not clear an open page or tab; only their own end tags clear them.
     */
    private void end(String name) {
        if ("params".equalsIgnoreCase(name)) {
            mTempState = STATE_IDLE;
        } else if ("pages".equalsIgnoreCase(name)) {
            mTempState = STATE_IDLE;
        } else if ("tabs".equalsIgnoreCase(name)) {
            mTempState = STATE_IDLE;
            mTempGroup = null;
        } else if ("page".equalsIgnoreCase(name)) {
            mTempPage = null;
        } else if ("tab".equalsIgnoreCase(name)) {
            mTempTab = null;
        }
    }

    private void cleanup() {
        mTempState = STATE_IDLE;
        mTempTab = null;
        mTempPage = null;
        mTempGroup = null;
    }

    private void include(XmlResourceParser parser, DefaultBuiltInConfiguration configuration)
            throws ConfigurationParseException {
        // This reads the resource referenced by the include's id attribute, or 0 when it has none.
        // The nested parse fills the same configuration, so repeated page ids and param keys
        // replace earlier ones, and tabs are appended. It ends by clearing the parse state, so the
        // enclosing section's state is restored after it.
        final int state = mTempState;
        final AbstractPage page = mTempPage;
        final AbstractTab tab = mTempTab;
        final String group = mTempGroup;
        parse(parser.getIdAttributeResourceValue(0), configuration);
        mTempState = state;
        mTempPage = page;
        mTempTab = tab;
        mTempGroup = group;
    }

    /**
     * A tabs element without a group attribute leaves mTempGroup as it was, which is normally null
     * after the previous tabs element ended.
     */
    private boolean parseTabs(XmlResourceParser parser) {
        String name;
        for (int i = 0, n = parser.getAttributeCount(); i < n; i++) {
            name = parser.getAttributeName(i);

            if ("group".equalsIgnoreCase(name)) {
                mTempGroup = getAttributeString(parser, i);
            }
        }

        return true;
    }

    private AbstractPage parsePage(XmlResourceParser parser, DefaultBuiltInConfiguration configuration) {
        AbstractPage page = mPagesFactory.newInstance();

        String name;
        for (int i = 0, n = parser.getAttributeCount(); i < n; i++) {
            name = parser.getAttributeName(i);

            if ("id".equalsIgnoreCase(name)) {
                page.id = getAttributeString(parser, i);
            } else if ("name".equalsIgnoreCase(name)) {
                page.name = getAttributeString(parser, i);
            } else if ("className".equalsIgnoreCase(name)) {
                page.className = getAttributeString(parser, i);
            }
        }

        // The id is trimmed in place. A page with no id or a blank one is not stored and null is
        // returned, so start() has no open page. A later page with the same id replaces the
        // earlier entry.
        if ((page.id == null) || (page.id = page.id.trim()).length() == 0) {
            page = null;
        } else {
            if (configuration.pages == null) {
                configuration.pages = new HashMap<String, BuiltInConfiguration.Page>();
            }

            configuration.pages.put(page.id, page);
        }

        return page;
    }

    private AbstractTab parseTab(XmlResourceParser parser, DefaultBuiltInConfiguration configuration) {
        AbstractTab tab = mTabsFactory.newInstance();
        // The group may be null; HashMap accepts a null key, so ungrouped tabs share the
        // null-keyed list.
        tab.group = mTempGroup;

        String name;
        for (int i = 0, n = parser.getAttributeCount(); i < n; i++) {
            name = parser.getAttributeName(i);

            if ("id".equalsIgnoreCase(name)) {
                tab.id = getAttributeString(parser, i);
            } else if ("text".equalsIgnoreCase(name)) {
                tab.text = getAttributeString(parser, i);
            } else if ("style".equalsIgnoreCase(name)) {
                tab.style = getAttributeString(parser, i);
            } else if ("pages".equalsIgnoreCase(name)) {
                String pages = getAttributeString(parser, i);

                if (pages != null) {
                    // Example: pages="home, news" splits into "home" and " news"; attachPage trims
                    // each, giving defaultPage "home" and pages [home, news].
                    String[] split = pages.split(",");

                    for (String s : split) {
                        attachPage(s, tab);
                    }
                }
            }
        }

        // Group the tab under the current tabs group
        List<BuiltInConfiguration.Tab> tabList = null;
        if (configuration.tabs == null) {
            configuration.tabs = new HashMap<String, List<BuiltInConfiguration.Tab>>();
        } else {
            tabList = configuration.tabs.get(mTempGroup);
        }

        if (tabList == null) {
            tabList = new ArrayList<BuiltInConfiguration.Tab>();
            configuration.tabs.put(mTempGroup, tabList);
        }

        tabList.add(tab);

        return tab;
    }

    private Map<String, String> parseParam(XmlResourceParser parser, Map<String, String> params) {
        String key = null;
        String value = null;

        String name;
        for (int i = 0, n = parser.getAttributeCount(); i < n; i++) {
            name = parser.getAttributeName(i);

            if ("key".equalsIgnoreCase(name)) {
                key = getAttributeString(parser, i);
            } else if ("value".equalsIgnoreCase(name)) {
                value = getAttributeString(parser, i);
            }
        }

        // A param without a key or a value, or whose value is blank and so read as null, is
        // skipped and the map comes back unchanged, possibly still null. A repeated key overwrites
        // the earlier value.
        if (key != null && value != null) {
            if (params == null) {
                params = new HashMap<String, String>();
            }

            params.put(key, value);
        }

        return params;
    }

    private void attachPage(String pageId, AbstractTab tab) {
        // The first id attached becomes the tab's default page; duplicate ids are kept in the
        // list.
        if (pageId != null && (pageId = pageId.trim()).length() > 0) {
            if (tab.defaultPage == null) {
                tab.defaultPage = pageId;
            }

            if (tab.pages == null) {
                tab.pages = new ArrayList<String>();
            }

            tab.pages.add(pageId);
        }
    }

    private String getAttributeString(XmlResourceParser parser, int index) {
        String attrValue;

        // A reference such as @string/x gives a positive resource id, and that string resource is
        // returned untrimmed. Literal text is trimmed, and an empty result becomes null.
        int resId = parser.getAttributeResourceValue(index, -1);
        if (resId > 0) {
            attrValue = mResources.getString(resId);
        } else {
            attrValue = parser.getAttributeValue(index);

            if (attrValue != null) {
                attrValue = attrValue.trim();

                if (attrValue.length() == 0) {
                    attrValue = null;
                }
            }
        }

        return attrValue;
    }
}
