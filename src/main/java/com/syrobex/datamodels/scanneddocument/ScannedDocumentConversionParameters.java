package com.syrobex.datamodels.scanneddocument;

import com.syrobex.datamodels.MapDataModel;
import com.syrobex.datamodels.worklistcommon.util.NamedModelProperty;

import java.util.Collection;

/**
 * How the server converts a scanned document before sending it.
 */
public class ScannedDocumentConversionParameters extends MapDataModel {

    /**
     * The properties of a ScannedDocumentConversionParameters, registered by name.
     */
    public static class ConversionParameterProperty extends NamedModelProperty {
        public ConversionParameterProperty(Class valueClass, String name, String description) {
            super(valueClass, name, description);
        }
    }

    /**
     * The name matches the constant's identifier. Values are Integers, and "Maximum Pixels" is the
     * text shown for display.
     */
    public static final ConversionParameterProperty MaximumPixels = new ConversionParameterProperty(Integer.class, "MaximumPixels", "Maximum Pixels");

    public Collection getProperties() {
        // Lists the properties by their class, ConversionParameterProperty, rather than by a list
        // kept in this class.
        return NamedModelProperty.getAll(ConversionParameterProperty.class);
    }
}
