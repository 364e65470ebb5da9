/*
 * Response keys, each carrying a string that getKey and toString both return, so a constant prints
 * as its key.
 */
package com.syrobex.viewer.control;

public enum ControlProtocolResponseKey {
    TYPE_KEY("type"),
    LINES_KEY("lines"),
    MESSAGE_KEY("message");

    private final String key;

    private ControlProtocolResponseKey(final String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    @Override
    public String toString() {
        return getKey();
    }
}
