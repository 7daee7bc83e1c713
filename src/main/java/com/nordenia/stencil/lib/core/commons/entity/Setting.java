/*
 * One {"key", "value"} row of a "Setting" feed, filled by Gson.
 */
package com.nordenia.stencil.lib.core.commons.entity;

public class Setting {
    public String key;
    public String value;
}
