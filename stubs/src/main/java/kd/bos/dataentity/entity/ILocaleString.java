/*
 * Stand-in for the platform's multi-language text: texts keyed by language name.
 */
package kd.bos.dataentity.entity;

import java.util.Map;

public interface ILocaleString extends Map<String, String> {

    String getLocaleValue();
}
