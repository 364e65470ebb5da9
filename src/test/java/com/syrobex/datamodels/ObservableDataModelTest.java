/*
 * Checks that a WrappedDataModel over a map model still finds a property by name when that
 * property was set after an earlier lookup.
 */
package com.syrobex.datamodels;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.Collection;
import java.util.Collections;

import org.junit.jupiter.api.Test;

class ObservableDataModelTest {

    /** A property set on a wrapped model after a first lookup is found by name as well. */
    @Test
    void findsAPropertyAddedAfterTheFirstLookup() {
        final ModelProperty name = new ModelProperty(String.class, "Name");
        final ModelProperty note = new ModelProperty(String.class, "Note");
        // getProperties is overridden to report only name, so Note is absent from the collection
        // that the wrapped model lists.
        WrappedDataModel model = new WrappedDataModel(new MapDataModel() {
            public Collection getProperties() {
                return Collections.singleton(name);
            }
        });
        assertSame(name, model.findProperty("Name"));
        model.setProperty(note, "checked");
        assertSame(note, model.findProperty("Note"));
        assertEquals("checked", model.getProperty(model.findProperty("Note")));
    }
}
