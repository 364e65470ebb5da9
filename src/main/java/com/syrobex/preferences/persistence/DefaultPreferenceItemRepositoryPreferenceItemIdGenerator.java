/*
 * Yields a new string id for the given protocol object.
 */
package com.syrobex.preferences.persistence;

public interface DefaultPreferenceItemRepositoryPreferenceItemIdGenerator
{
    String generateNewId(Object protocol);
}
