/*
 * Stand-in for the platform's item of a combo field: the caption shown (not kept here) and the
 * value stored.
 */
package kd.bos.form.field;

import kd.bos.dataentity.entity.LocaleString;

public class ComboItem {

    private final String value;

    public ComboItem(LocaleString caption, String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
