/*
 * Singleton application protocol that binds the SigningServices1 API with minor version "0" and
 * adds ResultsReportingDisabledException as its one exception; it registers no transfer classes,
 * as SigningServices1 only returns a boolean and an int.
 */
package com.syrobex.worklistservice.lib;

import com.syrobex.lib.serialization.protocol.AbstractApplicationProtocol;
import com.syrobex.worklistservice.lib.exception.ResultsReportingDisabledException;

public class SigningProtocol1 extends AbstractApplicationProtocol
{
    private static final SigningProtocol1 mInstance = new SigningProtocol1();

    private static final String MINOR_VERSION = "0";

    private SigningProtocol1()
    {
        super();
        addException(ResultsReportingDisabledException.class);
    }

    @Override
    public Class getServiceApi()
    {
        return SigningServices1.class;
    }

    @Override
    public String getMinorVersion()
    {
        return MINOR_VERSION;
    }

    public static SigningProtocol1 getInstance()
    {
        return mInstance;
    }
}
