/*
 * Carries the maximum-pixel setting of ScannedDocumentConversionParameters as a nullable Integer
 * and rebuilds a parameters object from it. readResolve copies the value only when one is present,
 * so a missing value leaves the new object's property unset instead of writing null into it.
 * createDomainObject builds a fresh parameters object with the value fixed at 1000000.
 */
package com.syrobex.datamodels.scanneddocument.transferobject;

import com.syrobex.datamodels.DataModel;
import com.syrobex.datamodels.ModelProperty;
import com.syrobex.datamodels.scanneddocument.ScannedDocumentConversionParameters;

public class ScannedDocumentConversionParametersTransferObject1
{
    @SuppressWarnings( "unused" )
    private Integer mMaximumPixels;

    public ScannedDocumentConversionParametersTransferObject1()
    {
    }

    public ScannedDocumentConversionParametersTransferObject1( final ScannedDocumentConversionParameters scannedDocumentConversionParams )
    {
        // The cast assumes the property holds an Integer or null; a value of any other type throws
        // ClassCastException here.
        mMaximumPixels = (Integer)scannedDocumentConversionParams.getProperty( ScannedDocumentConversionParameters.MaximumPixels );
    }

    public ScannedDocumentConversionParameters readResolve()
    {
        final ScannedDocumentConversionParameters scannedDocumentConversionParams = new ScannedDocumentConversionParameters();

        setNonNullProperty( scannedDocumentConversionParams, ScannedDocumentConversionParameters.MaximumPixels, mMaximumPixels );

        return scannedDocumentConversionParams;
    }

    public static ScannedDocumentConversionParameters createDomainObject()
    {
        final ScannedDocumentConversionParameters scannedDocumentConversionParams = new ScannedDocumentConversionParameters();

        scannedDocumentConversionParams.setProperty( ScannedDocumentConversionParameters.MaximumPixels, 1000000 );

        return scannedDocumentConversionParams;
    }

    /**
     * Returning early on null means an absent value never overwrites whatever the target model
     * already holds for that property.
     */
    private static void setNonNullProperty( final DataModel dataModel, final ModelProperty property, final Object value )
    {
        if( value == null )
        {
            return;
        }

        dataModel.setProperty( property, value );
    }
}
