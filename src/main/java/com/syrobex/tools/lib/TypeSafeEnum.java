/*
 * Gives subclasses named constants that compare by class and name. Instances built by subclass
 * code are registered as canonical in EnumInstanceMap. fromString returns the registered instance
 * for a name or, failing that, builds an unregistered one through the class's (String)
 * constructor. A per-thread flag carries that choice from fromString into the constructor; it is
 * true by default and reset after each construction.
 */
package com.syrobex.tools.lib;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Map;

/**
 * Support for the type-safe enum pattern.
 *
 */
public abstract class TypeSafeEnum
{
    public TypeSafeEnum(final String name)
    {
        mName = name;

        // The flag reads TRUE unless fromString set it to FALSE just before calling this
        // constructor, so only instances built directly by subclass code are registered.
        if (((Boolean) mCreateCannonicalEnum.get()).booleanValue())
        {
            EnumInstanceMap.register(mName, this);
        }

        // Removing the value restores the TRUE default, so the next construction on this thread
        // registers again.
        mCreateCannonicalEnum.remove();
    }

    public boolean isCannonical()
    {
        // True whenever the map holds an instance for this class and name, whether or not that
        // instance is this object.
        return null != EnumInstanceMap.lookup(getClass(), mName);
    }

    public String getName()
    {
        return mName;
    }

    public String toString()
    {
        return getClass().getSimpleName() + "[" + mName + "]";
    }

    public int hashCode()
    {
        final int PRIME = 31;
        int result = 1;
        // For example, a null name gives 31 * 1 + 0 = 31, and equal names give equal hashes,
        // matching equals.
        result = PRIME * result + (mName == null ? 0 : mName.hashCode());
        return result;
    }

    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }

        if (null == obj)
        {
            return false;
        }

        // The classes must match exactly, so instances of two subclasses with the same name are
        // never equal.
        if (getClass() != obj.getClass())
        {
            return false;
        }

        final TypeSafeEnum other = (TypeSafeEnum)obj;
        if (mName == null)
        {
            if (other.mName != null)
            {
                return false;
            }
        }
        else if (!mName.equals(other.mName))
        {
            return false;
        }

        return true;
    }

    public static TypeSafeEnum fromString(Class cls, final String value)
    {
        TypeSafeEnum result = (TypeSafeEnum) EnumInstanceMap.lookup(cls, value);
        if (null != result)
        {
            return result;
        }

        try
        {
            Constructor constructor;

            // Set before the reflective call so the constructor sees FALSE and skips registration.
            mCreateCannonicalEnum.set(Boolean.FALSE);
            constructor = cls.getDeclaredConstructor(new Class[] {String.class});
            constructor.setAccessible(true); // make "private" constructors accessible
            // Exceptions thrown by the constructor arrive wrapped in InvocationTargetException and
            // are rethrown below as IllegalStateException.
            result = (TypeSafeEnum) constructor.newInstance(new Object[] {value});
        }
        catch (final NoSuchMethodException e)
        {
            throw createException(cls, value, e);
        }
        catch (final InstantiationException e)
        {
            throw createException(cls, value, e);
        }
        catch (final IllegalAccessException e)
        {
            throw createException(cls, value, e);
        }
        catch (final InvocationTargetException e)
        {
            throw createException(cls, value, e);
        }
        finally
        {
            // Clears the flag even when the constructor is missing or fails before its own reset
            // runs.
            mCreateCannonicalEnum.remove();
        }

        return result;
    }

    /**
     * It is not guaranteed that the returned map will contain all possible values. It
     * is only guaranteed that it does not contain any values other than those defined
     * in the enum class.
     */
    public static Map getCanonicalValues(final Class cls)
    {
        return EnumInstanceMap.getInstanceMap(cls);
    }

    private static IllegalStateException createException(final Class cls,
                                                         final String value,
                                                         final Exception cause)
    {
        final IllegalStateException e = new IllegalStateException(
            "Cannot create an instance of the enum class " + cls + " for enum value " + value);
        e.initCause(cause);
        return e;
    }

    private static ThreadLocal createThreadLocal()
    {
        return new ThreadLocal()
            {
                public Boolean initialValue()
                {
                    return Boolean.TRUE;
                }
            };
    }

    private final String mName;
    private static final ThreadLocal mCreateCannonicalEnum = createThreadLocal();
}
