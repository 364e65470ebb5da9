package com.syrobex.datamodels;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.List;

/**
 * An implementation of the observable data model that uses Java Beans. This
 * class assumes getProperties() returns at least standard bean properties, with
 * getters and setters. Primitive properties are also accepted.
 *
 */
public abstract class AbstractDataModel extends ObservableDataModel {

    /**
     * This works by reflection and looks for a public set method named after the property. The
     * change event fires only after the setter returns without error.
     */
    public void setProperty(ModelProperty property, Object value) {
        validateProperty( property );

        try {
            // The old value is read before the set so listeners can receive it. A setter that
            // changes a mutable object in place gives an old value equal to the new one.
            Object oldValue = getProperty( property );
            Method setMethod =
                    findSetMethod( "set" + property.getName(), property
                            .getValueClass() );
            setMethod.invoke( this, value );
            firePropertyChange( property, oldValue ); // oldValue might be the
                                                        // same reference to an
                                                        // object, but it should
                                                        // not be an issue.
        } catch( NoSuchMethodException e ) {
            // Every failure is rethrown as IllegalArgumentException with the cause attached, so
            // the interface's declared exception is the only kind callers see.
            throw createIllegalArgumentException(
                    "Cannot find setter for property " + property.getName(), e );
        } catch( IllegalAccessException e ) {
            throw createIllegalArgumentException(
                    "Cannot access setter for property " + property.getName(),
                    e );
        } catch( InvocationTargetException e ) {
            throw createIllegalArgumentException(
                    "Cannot invoke setter for property " + property.getName(),
                    e );
        } catch( Exception e ) {
            throw createIllegalArgumentException(
                    "Unexpected exception invoking setter for property "
                            + property.getName(), e );
        }
    }

    public Object getProperty(ModelProperty property) {
        return getProperty( property, "get" );
    }

    /**
     * Property names must be capitalised, since the prefix is joined directly onto the name, e.g.
     * "get" + "Name".
     */
    private Object getProperty(ModelProperty property, String accessorPrefix) {
        validateProperty( property );

        try {
            Method getMethod =
                    getClass().getMethod( accessorPrefix + property.getName() );
            return getMethod.invoke( this );
        } catch( SecurityException e ) {
            throw createIllegalArgumentException(
                    "Security violation invoking the getter for property "
                            + property.getName(), e );
        } catch( NoSuchMethodException e ) {
            // A Boolean property with no get method falls back once to the "is" prefix. The prefix
            // check stops the recursion from going further.
            if( accessorPrefix.equals( "get" )
                    && property.getValueClass() == Boolean.class ) {
                return getProperty( property, "is" );
            }

            throw createIllegalArgumentException(
                    "Cannot find getter for property " + property.getName(), e );
        } catch( IllegalAccessException e ) {
            throw createIllegalArgumentException(
                    "Cannot access getter for property " + property.getName(),
                    e );
        } catch( InvocationTargetException e ) {
            throw createIllegalArgumentException(
                    "Cannot invoke getter for property " + property.getName(),
                    e );
        } catch( Exception e ) {
            throw createIllegalArgumentException(
                    "Unexpected exception invoking getter for property "
                            + property.getName(), e );
        }
    }

    /**
     * Validates that the property is valid for this data model.
     *
     * @param property
     *            The property to validate.
     */
    private void validateProperty(ModelProperty property) {
        // Checking membership relies on equals() in the property class. Properties not listed by
        // getProperties() are rejected before any reflection is done.
        if( !getProperties().contains( property ) ) {
            throw new IllegalArgumentException( "Property is not valid: "
                    + property );
        }
    }

    /**
     * Searches the data model for a setter method with the given name and
     * parameter type. If no setter method is found for this parameter, another
     * method with a primitive parameter may be called if the parameter type was
     * equivalent to a primitive type.
     *
     * @param methodName
     *            The name of the method to find.
     * @param parameterType
     *            The expected type of the parameter.
     * @return The setter method.
     * @throws NoSuchMethodException
     *             If a matching method cannot be found
     */
    private Method findSetMethod(String methodName, Class parameterType)
            throws NoSuchMethodException {
        try {
            return getClass().getMethod( methodName,
                    new Class[] { parameterType } );
        } catch( SecurityException e ) {
            throw e;
        } catch( NoSuchMethodException e ) {
            // After an exact match fails, a wrapper type is retried as its primitive, e.g. Integer
            // becomes int. List is retried as Collection, and any other type fails.
            if( parameterType == Boolean.class ) {
                return findSetMethod( methodName, Boolean.TYPE );
            } else if( parameterType == Byte.class ) {
                return findSetMethod( methodName, Byte.TYPE );
            } else if( parameterType == Character.class ) {
                return findSetMethod( methodName, Character.TYPE );
            } else if( parameterType == Double.class ) {
                return findSetMethod( methodName, Double.TYPE );
            } else if( parameterType == Float.class ) {
                return findSetMethod( methodName, Float.TYPE );
            } else if( parameterType == Integer.class ) {
                return findSetMethod( methodName, Integer.TYPE );
            } else if( parameterType == Long.class ) {
                return findSetMethod( methodName, Long.TYPE );
            } else if( parameterType == Short.class ) {
                return findSetMethod( methodName, Short.TYPE );
            } else if( parameterType == List.class ) {
                // List might be more specific here if we could ask for a list
                // parameter of a specific class.
                return findSetMethod( methodName, Collection.class );
            } else {
                throw e;
            }
        }
    }

    private IllegalArgumentException createIllegalArgumentException(
            String message, Throwable cause) {
        IllegalArgumentException illegalArgumentException =
                new IllegalArgumentException( message );
        // initCause is used because this exception type has no (String, Throwable) constructor in
        // older JDKs.
        illegalArgumentException.initCause( cause );
        return illegalArgumentException;
    }

    public abstract Collection getProperties();

    /**
     * Create a textual representation of this object. This is useful for
     * displaying information about an object in the debugger or a log.
     */
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append( "-- " );
        buffer.append( super.toString() );
        // This pads the header line to the width of the 79-dash rule. A super.toString() longer
        // than 76 characters makes substring throw StringIndexOutOfBoundsException.
        buffer
        .append(
            "-------------------------------------------------------------------------------"
            .substring( super.toString().length() + 3 ) ); // 3 for "-- "

        buffer.append( "\n" );
        // Calling toString on a model whose getter fails throws IllegalArgumentException instead
        // of printing.
        for( ModelProperty modelProperty : (Collection<ModelProperty>) getProperties() ) {
            buffer.append( modelProperty.getName() );
            buffer.append( ": [" );
            buffer.append( getProperty( modelProperty ) );
            buffer.append( "]" );
            buffer.append( "\n" );
        }
        buffer.append( "-------------------------------------------------------------------------------" );

        return buffer.toString();
    }

}
