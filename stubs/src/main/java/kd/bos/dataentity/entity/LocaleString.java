/*
 * Stand-in for the platform's multi-language text. A text made from one string holds it under the
 * current language; the current language's text falls back to any text held.
 */
package kd.bos.dataentity.entity;

import java.util.HashMap;

import kd.bos.lang.Lang;

public class LocaleString extends HashMap<String, String> implements ILocaleString {

    public LocaleString(String value) {
        put(Lang.get().name(), value);
    }

    @Override
    public String getLocaleValue() {
        String value = get(Lang.get().name());
        return value != null || isEmpty() ? value : values().iterator().next();
    }
}
