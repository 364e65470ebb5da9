package com.syrobex.lib.hessian.io;

public interface ObjectResolver {
    /**
     * Default resolver that hands every deserialized object back unchanged, null included.
     */
    public static final ObjectResolver IDENTITY_OBJECT_RESOLVER = new ObjectResolver() {
        @Override
        public Object resolve(Object object) {
            return object;
        }
    };

    /**
     * Maps a deserialized object to the object that should be handed to the caller.
     * 
     * @param object deserialized object
     * @return either the original object or a new object based on it
     */
    Object resolve(Object object);
}
