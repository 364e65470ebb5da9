/*
 * Base for application protocols, holding the registries an implementation fills through the add
 * and set methods: real class names mapped to transfer classes, exception class names,
 * read-resolve classes and a two-way rename table. Queries answer from these registries by class
 * name. getTransferObject converts an object by calling the transfer class's constructor that
 * takes the real class. getName and getMajorVersion derive from the subclass's getMinorVersion
 * through ProtocolUtils. The constructor pre-registers the library's own exceptions so every
 * protocol knows them.
 */
package com.syrobex.lib.serialization.protocol;

import DataStructures.CollectionUtilities;

import com.syrobex.lib.logging.DebugManager;
import com.syrobex.lib.serialization.exception.AuthorizationException;
import com.syrobex.lib.serialization.exception.CommunicationException;
import com.syrobex.lib.serialization.exception.InsufficientPrivilegeException;
import com.syrobex.lib.serialization.exception.ServiceException;
import com.syrobex.lib.serialization.exception.UnsupportedProtocolException;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public abstract class AbstractApplicationProtocol implements ApplicationProtocol {

    // true class name -> transfer class
    private final Map mTransferClassesByClassName = new TreeMap();
    /**
     * Keyed by new name, with the real class name as value; resolveClassName checks this map
     * first.
     */
    private final Map mNewClassNames = new HashMap();
    /**
     * Inverse of mNewClassNames; setNewClassName is the only writer of both, keeping the pair in
     * step.
     */
    private final Map mOldClassNames = new HashMap();
    /**
     * Holds class names, not Class objects, so knowsException can match names arriving as strings.
     */
    private final Set mExceptions = new HashSet();
    private final Set mReadResolveClasses = new HashSet();

    public AbstractApplicationProtocol() {
        addException(ServiceException.class);
        addException(AuthorizationException.class);
        addException(InsufficientPrivilegeException.class);
        addException(CommunicationException.class);
        addException(UnsupportedProtocolException.class);
    }

    public void addTransferClass(Class trueClass, Class transferClass) {
        // A second call for the same class replaces the earlier transfer class.
        mTransferClassesByClassName.put(trueClass.getName(), transferClass);
    }

    public void addReadResolveClass(Class readResolveClass) {
        assert !readResolveClass.isInterface(); // the implementing class must be
                                                // added here, not the interface.
        mReadResolveClasses.add(readResolveClass);
    }

    public void addException(Class aException) {
        mExceptions.add(aException.getName());
    }

    public void setNewClassName(Class value, String newName) {
        // Records the rename both ways, e.g. setNewClassName(Foo.class, "Bar") makes
        // resolveClassName("Bar") return Foo's name and resolveClassName of Foo's name return
        // "Bar".
        mNewClassNames.put(newName, value.getName());
        mOldClassNames.put(value.getName(), newName);
    }

    /**
     * Convenience method concatenating the simple class name and the minor version number.
     */
    public String getName() {
        return ProtocolUtils.getName(this);
    }

    /**
     * The major version is derived from the protocol name (the part before the first '.'), so
     * more than one protocol could have the same major version.
     */
    public String getMajorVersion() {
        return ProtocolUtils.getMajorVersion(this);
    }

    public List getKnownClasses() {
        // This list and getTransferClasses both come from the same TreeMap in name order, so entry
        // i here is the real class name whose transfer class is entry i there.
        return new ArrayList(mTransferClassesByClassName.keySet());
    }

    public List getKnownExceptions() {
        return new ArrayList(mExceptions);
    }

    public List getReadResolveClasses() {
        return CollectionUtilities.finalList(mReadResolveClasses);
    }

    public List getTransferClasses() {
        return new ArrayList(mTransferClassesByClassName.values());
    }

    public boolean knows(String className) {
        return mTransferClassesByClassName.containsKey(className);
    }

    public boolean knowsException(String className) {
        return mExceptions.contains(className);
    }

    public Class getTransferClass(Class clazz) {
        // Throws IllegalArgumentException for an unregistered class rather than returning null.
        if (!knows(clazz.getName()))
            throw new IllegalArgumentException("Class " + clazz.getName()
                    + " is unknown to Protocol " + getName());
        return (Class)mTransferClassesByClassName.get(clazz.getName());
    }

    public Object getTransferObject(Object serverSideObject) {
        // Lookup uses the object's exact runtime class, so a subclass of a registered class is
        // rejected unless it is registered itself.
        String className = serverSideObject.getClass().getName();
        if (!knows(className))
            throw new IllegalArgumentException("Class " + className
                    + "is unknown to Protocol " + getName());

        Class transferClazz = (Class)mTransferClassesByClassName.get(className);
        try {
            // getConstructor needs a public constructor whose single parameter type is exactly the
            // object's runtime class; any lookup or construction failure is logged and rethrown as
            // IllegalArgumentException.
            Constructor c = transferClazz.getConstructor(new Class[] {serverSideObject.getClass()});
            return c.newInstance(new Object[] {serverSideObject});
        } catch (Exception e) {
            String message = "Cannot create transfer object for class " + serverSideObject.getClass();
            DebugManager.getDefault().printException(message, e);
            throw new IllegalArgumentException(message, e);
        }
    }

    public String resolveClassName(String className) {
        // New names are checked before old ones, so a string present in both maps resolves as a
        // new name; an unknown name comes back unchanged.
        if (mNewClassNames.containsKey(className))
            return (String)mNewClassNames.get(className);
        if (mOldClassNames.containsKey(className))
            return (String)mOldClassNames.get(className);
        return className;
    }
}
