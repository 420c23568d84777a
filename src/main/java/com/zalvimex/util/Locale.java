/*
 * Loads each locale's strings from an XML node into its own Hashtable, picks the current locale
 * from the id saved in Preferences, and answers lookups from it. setCurrentLocale changes the
 * index and saves that locale's id. Until initLocales runs, both arrays stay empty.
 */
package com.zalvimex.util;

import com.zalvimex.io.Preferences;
import com.zalvimex.xml.XmlNode;

import java.util.Hashtable;

/**
 * The strings of every locale of config.xml: each &lt;locale id name rtl&gt; holds
 * &lt;string id="KEY"&gt;text&lt;/string&gt; children. The chosen locale is kept with Preferences.
 */
public final class Locale
{
    private static final String LOCALE_KEY = "LOCALE";

    private static XmlNode[] _locales = new XmlNode[0];
    private static Hashtable[] _strings = new Hashtable[0];
    private static int _current = 0;

    private Locale()
    {
    }

    public static void initLocales(XmlNode locales)
    {
        XmlNode[] nodes = (locales == null) ? null : locales.getChildByTag("locale");
        _locales = (nodes == null) ? new XmlNode[0] : nodes;
        _strings = new Hashtable[_locales.length];
        for (int i = 0; i < _locales.length; i++)
        {
            _strings[i] = new Hashtable();
            for (int j = 0; j < _locales[i].childrenCount(); j++)
            {
                XmlNode string = _locales[i].getChildAt(j);
                // Children without an id or a value are skipped; a repeated id keeps the last
                // value, because Hashtable.put replaces it.
                if (string.getAttribute("id") != null && string.getValue() != null)
                    _strings[i].put(string.getAttribute("id"), string.getValue());
            }
        }
        // A saved id that matches no locale gives -1, so the first locale is used.
        _current = Math.max(0, localeIndex(appLocale()));
    }

    /**
     * Null when the key is missing from the current locale.
     */
    public static String getLocalizedString(String key)
    {
        // Before initLocales, or when there are no locales, every lookup gives null.
        if (key == null || _current >= _strings.length)
            return null;
        return (String) _strings[_current].get(key);
    }

    public static int availableLocaleNum()
    {
        return _locales.length;
    }

    public static String localeNameAt(int index)
    {
        return _locales[index].getAttribute("name");
    }

    /**
     * -1 when no locale has that id.
     */
    public static int localeIndex(String id)
    {
        for (int i = 0; i < _locales.length; i++)
        {
            if (_locales[i].getAttribute("id").equals(id))
                return i;
        }
        return -1;
    }

    /**
     * The id of the locale last chosen, else of the first one.
     */
    public static String appLocale()
    {
        String first = (_locales.length > 0) ? _locales[0].getAttribute("id") : null;
        return Preferences.getInstance().getString(LOCALE_KEY, first);
    }

    public static void setCurrentLocale(int index)
    {
        if (index < 0 || index >= _locales.length)
            return;
        _current = index;
        Preferences.getInstance().putString(_locales[index].getAttribute("id"), LOCALE_KEY);
        Preferences.getInstance().flush();
    }

    public static boolean isRightToLeft()
    {
        // Only an rtl attribute of exactly "1" counts as right to left.
        return _current < _locales.length && "1".equals(_locales[_current].getAttribute("rtl"));
    }
}
