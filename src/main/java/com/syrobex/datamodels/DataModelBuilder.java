package com.syrobex.datamodels;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Utility methods to compare, copy and convert the properties of data models.
 *
 */
public class DataModelBuilder {

    /**
     * Compare 2 model to see if they contain different value in their property.
     * Provide a list of properties to focus on and the function will stop on
     * the first diffence
     */
    public static boolean equals
    (DataModel sourceModel, DataModel targetModel, Collection properties) {
        // The check stops at the first difference. Two null values count as equal, and a null
        // compared with a non-null value does not.
        Iterator propertiesIterator = properties.iterator();
        while( propertiesIterator.hasNext() ) {
            ModelProperty property = (ModelProperty) propertiesIterator.next();
            Object sourceValue = sourceModel.getProperty( property );
            Object targetValue = targetModel.getProperty( property );
            if( sourceValue == null ) {
                if( targetValue != null ) {
                   return false;
                }
            } else {
            if( !sourceValue.equals( targetValue ) ) {
                return false;
            }
            }
            
        }
        return true;
    }

    /**
     * The argument order is target first and then source. Any setProperty failure stops the copy
     * part way through, leaving earlier properties already changed.
     */
    public static void copyValues( DataModel targetModel, DataModel sourceModel, Collection properties ) {
        Iterator propertiesIterator = properties.iterator();
        while( propertiesIterator.hasNext() ) {
            ModelProperty property = (ModelProperty) propertiesIterator.next();
            Object value = sourceModel.getProperty( property );
            targetModel.setProperty( property, value );
        }
    }
    
    public static void copyValues( DataModel targetModel, DataModel sourceModel ) {
        // Every source property must also be valid on the target, or setProperty throws.
        copyValues( targetModel, sourceModel, sourceModel.getProperties() );
    }
    
    /**
     * Converts the value to the value class of the property where possible,
     * otherwise returns the value unchanged.
     */
    public static Object convertValue(ModelProperty modelProperty, Object value) {
        if( value == null ) {
            return null;
        } else {
            Class expectedClass = modelProperty.getValueClass();
            // An exact or subclass match passes through unchanged.
            if( expectedClass.isAssignableFrom( value.getClass() ) ) {
                return value;
            } else {
                // This is not type-safe: only String and Integer targets are
                // converted, any other value is returned as is.
                if( expectedClass == String.class ) {
                    return value.toString();
                } else if( expectedClass == Integer.class ) {
                    return convertToInteger( value );
                } else {
                    return value;
                }
            }
        }
    }

    private static Object convertToInteger(Object value) {
        try {
            // If the text does not parse, e.g. "12a", the original value is returned unchanged
            // instead of throwing.
            return new Integer( Integer.parseInt( value.toString() ) );
        } catch( NumberFormatException exception ) {
            return value;
        }
    }
    
    /**
     * @param dataModel
     * @param properties
     * @return A hash code for the model, based on the properties provided.
     */
    public static int hashCode( DataModel dataModel, Collection properties ) {
        // The hash depends on iteration order, so the same properties in a different order give a
        // different hash.
        List values = new ArrayList(  properties.size() ); 
        Iterator propertiesIterator = properties.iterator();
        while( propertiesIterator.hasNext() ) {
            ModelProperty property = (ModelProperty) propertiesIterator.next();
            Object value = dataModel.getProperty( property );
            values.add( value );
        }
        
        return values.hashCode();
    }
    
    /**
     * Converts a model to a map of name value pairs.
     *  
     * @param dataModel The data model to query for values.
     * @param properties The properties to get values for.
     * @return A map indexed on property name, with the value of the corresponding property.
     */
    public static Map convertToMap( DataModel dataModel, Collection properties ) {
        Map propertyNameToValues = new HashMap( properties.size() );
        Iterator propertiesIterator = properties.iterator();
        while( propertiesIterator.hasNext() ) {
            ModelProperty property = (ModelProperty) propertiesIterator.next();
            Object value = dataModel.getProperty( property );
            // Properties with the same name overwrite each other, and the last one wins.
            propertyNameToValues.put( property.getName(), value );
        }
        
        return propertyNameToValues;
    }
    
    /**
     * From a source map that contains property name to value pairs, determine
     * the values for each model and update the corresponding value on each
     * model.
     * 
     * @param dataModel
     *            The model to update
     * @param properties
     *            The properties that need to be updated on this model
     * @param propertyNameToValues
     *            The source data for each property
     */
    public static void setProperties(DataModel dataModel, Collection properties, Map propertyNameToValues) {
        Iterator propertiesIterator = properties.iterator();
        while( propertiesIterator.hasNext() ) {
            ModelProperty property = (ModelProperty) propertiesIterator.next();
            // A name missing from the map gives null, so that property is set to null rather than
            // skipped.
            Object value = propertyNameToValues.get( property.getName() );
            dataModel.setProperty( property, value );
        }
    }
}
