package com.syrobex.lib.preferences.gui;

/**
 * Pairs the name of an invalid component with its message; both are stored as given and either may
 * be null.
 */
public class InvalidPreferencesMetadata {

    private final String mComponentName;
    private final String mMessage;

    public InvalidPreferencesMetadata(String componentName, String message) {
        mComponentName = componentName;
        mMessage = message;
    }

    /**
     * Name of the Component having an invalid preference.
     * Null if no component on the PreferencePane is invalid.
     *
     * @return The invalid component's name.
     */
    public String getComponentName() {
        return mComponentName;
    }

    /**
     * Message associated with the invalid Component.
     *
     * @return Component's invalid message.
     */
    public String getMessage() {
        return mMessage;
    }

}
