package com.syrobex.datamodels;

import org.apache.commons.collections.Transformer;

/**
 * A named property of a data model, with the class of its values and a description for display.
 * Properties are compared by identity: each one is a constant of its model.
 */
public class ModelProperty {

    private final Class mValueClass;
    private final String mName;
    private final String mDescription;

    /**
     * @param valueClass the class of the property's values
     * @param name the capitalised name, also the bean accessor suffix (e.g. "Name" for getName)
     * @param description the text shown for the property
     */
    public ModelProperty(Class valueClass, String name, String description) {
        // Neither equals nor hashCode is overridden, so a new instance with the same name never
        // matches an existing constant.
        mValueClass = valueClass;
        mName = name;
        mDescription = description;
    }

    /**
     * A property whose description is its name.
     */
    public ModelProperty(Class valueClass, String name) {
        // For example, "Name" is both the name and the displayed text.
        this(valueClass, name, name);
    }

    public Class getValueClass() {
        return mValueClass;
    }

    public String getName() {
        return mName;
    }

    public String getDescription() {
        return mDescription;
    }

    /**
     * A transformer that gives this property's value of a data model.
     */
    public Transformer asTransformer() {
        return new Transformer() {
            public Object transform(Object dataModel) {
                // Input that is not a DataModel fails with ClassCastException.
                return ((DataModel) dataModel).getProperty(ModelProperty.this);
            }
        };
    }

    /**
     * Gives the name, not the description, so code that displays a label should call
     * getDescription.
     */
    public String toString() {
        return mName;
    }
}
