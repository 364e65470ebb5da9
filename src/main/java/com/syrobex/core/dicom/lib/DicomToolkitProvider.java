package com.syrobex.core.dicom.lib;

import com.google.inject.throwingproviders.CheckedProvider;

/**
 * A generic dicom toolkit provider that could throw a DicomException when
 * the provider builds a new instance of an object.
 *
 * @param <T> the type of object provided by this particular instance.
 */
public interface DicomToolkitProvider<T> extends CheckedProvider<T> {

    /**
     * Narrows the checked exception so callers only need to handle DicomException.
     */
    @Override
    public T get() throws DicomException;
}
