/*
 * Wraps DicomObject instances as DicomObjectSupplier values through DefaultDataSupplier. It also
 * offers helpers that wrap a whole list or a single object.
 */
package com.syrobex.lib.dicomtools;

import com.garberex.dicom.DicomObject;
import com.google.common.base.Function;
import com.google.common.collect.Lists;
import com.syrobex.tools.lib.datasupplier.DefaultDataSupplier;

import java.util.Collections;
import java.util.List;

/**
 * Implementation of {@link DicomObjectSupplier} interface to indicate that this wraps
 * a DICOM object.
 */
public class DefaultDicomObjectSupplier extends DefaultDataSupplier implements DicomObjectSupplier {

    /**
     * Constructor.
     * @param object the DICOM object
     */
    public DefaultDicomObjectSupplier(DicomObject object) {
        super(object);
    }

    public static List transform(List list) {
        // Lists.transform returns a lazy view, so each get builds a new wrapper and changes to the
        // source list show through. An element that is not a DicomObject throws ClassCastException
        // only when that element is read.
        return Lists.transform(list, new Function() {

            @Override
            public DicomObjectSupplier apply(Object object) {
                return new DefaultDicomObjectSupplier((DicomObject) object);
            }
        });
    }

    public static List singletonList(DicomObject object) {
        // The result is an immutable one-element list.
        return Collections.singletonList(new DefaultDicomObjectSupplier(object));
    }
}
