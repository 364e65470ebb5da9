package com.syrobex.common.utilities.lib;

import com.google.common.reflect.TypeToken;

import java.lang.reflect.TypeVariable;

/**
 * Helpers over generic types.
 */
public final class TypeUtilities {

    private TypeUtilities() {
    }

    /**
     * The class that a type variable of a supertype stands for in the given type, for example the
     * API class of a job implementing SingleApiJob.
     */
    @SuppressWarnings("unchecked")
    public static <T> Class<T> resolveTypeVariable(final Class<?> type, final TypeVariable<?> variable) {
        // getRawType drops type arguments, so a variable resolved to List<String> yields
        // List.class. The cast is unchecked.
        return (Class<T>) TypeToken.of(type).resolveType(variable).getRawType();
    }
}
