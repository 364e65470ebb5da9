package com.syrobex.preferences.persistence;

/**
 * Creates the string id for a new item from its content.
 */
public interface DefaultPreferenceItemRepository$PreferenceItemIdGenerator
{
    String generateNewId(Object protocol);
}
