/*
 * Describes version 2 of the break-glass application protocol as a single shared instance. It uses
 * the same Study, Series and Patient transfer objects, the same exception registration and the
 * same minor version "0" as BreakGlassAccessProtocol1. It differs only in reporting
 * BreakGlassAccessService2.
 */
package com.syrobex.ivservice.protocol.breakglassaccess;

import DataModels.PatientModels.Patient;
import DataModels.PatientModels.Series;
import DataModels.PatientModels.Study;

import com.syrobex.datamodels.patient.transferobject.PatientTransferObject1;
import com.syrobex.datamodels.patient.transferobject.SeriesTransferObject1;
import com.syrobex.datamodels.patient.transferobject.StudyTransferObject1;
import com.syrobex.lib.serialization.protocol.AbstractApplicationProtocol;

public class BreakGlassAccessProtocol2
    extends AbstractApplicationProtocol
{
    private static final BreakGlassAccessProtocol2 INSTANCE = new BreakGlassAccessProtocol2();
    private static final String MINOR_VERSION = "0";

    /**
     * The constructor is private, so getInstance always returns the INSTANCE built at class
     * initialisation.
     */
    private BreakGlassAccessProtocol2()
    {
        addTransferClass(Study.class, StudyTransferObject1.class);
        addTransferClass(Series.class, SeriesTransferObject1.class);
        addTransferClass(Patient.class, PatientTransferObject1.class);

        addException(BreakGlassAccessException.class);
    }

    @Override
    public Class getServiceApi()
    {
        // Reporting the extended interface is what lets a proxy built on this protocol offer
        // findPatientsUnrestricted in addition to the version 1 methods.
        return BreakGlassAccessService2.class;
    }

    @Override
    public String getMinorVersion()
    {
        return MINOR_VERSION;
    }

    public static BreakGlassAccessProtocol2 getInstance()
    {
        return INSTANCE;
    }
}
