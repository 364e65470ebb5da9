/*
 * Eagerly built singleton application protocol that binds the ReportConversionService1 interface
 * to minor version "0". It registers CdaToHtmlTransformerException, the one checked exception that
 * convertReport declares.
 */
package com.syrobex.multimethodreporting.lib;

import com.syrobex.lib.serialization.protocol.AbstractApplicationProtocol;

public class ReportConversionProtocol1
    extends AbstractApplicationProtocol
{
    /**
     * Created when the class loads; because the constructor is private, getInstance is the only
     * way to reach it.
     */
    private static final ReportConversionProtocol1 mInstance = new ReportConversionProtocol1();

    private static final String MINOR_VERSION = "0";
    
    private ReportConversionProtocol1()
    {
        addException(CdaToHtmlTransformerException.class);
    }

    @Override
    public Class getServiceApi()
    {
        return ReportConversionService1.class;
    }

    @Override
    public String getMinorVersion()
    {
        return MINOR_VERSION;
    }

    public static ReportConversionProtocol1 getInstance()
    {
        return mInstance;
    }
}
