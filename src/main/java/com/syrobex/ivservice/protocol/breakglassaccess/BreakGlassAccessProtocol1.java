/*
 * Describes version 1 of the break-glass application protocol as a single shared instance. It
 * reports BreakGlassAccessService1 as the service interface and minor version "0". It pairs the
 * Study, Series and Patient models with their version 1 transfer objects and registers
 * BreakGlassAccessException with the protocol. It matches BreakGlassAccessProtocol2 except for the
 * interface it reports.
 */
package com.syrobex.ivservice.protocol.breakglassaccess;

import DataModels.PatientModels.Patient;
import DataModels.PatientModels.Series;
import DataModels.PatientModels.Study;

import com.syrobex.datamodels.patient.transferobject.PatientTransferObject1;
import com.syrobex.datamodels.patient.transferobject.SeriesTransferObject1;
import com.syrobex.datamodels.patient.transferobject.StudyTransferObject1;
import com.syrobex.lib.serialization.protocol.AbstractApplicationProtocol;

public class BreakGlassAccessProtocol1
    extends AbstractApplicationProtocol
{
    private static final BreakGlassAccessProtocol1 INSTANCE = new BreakGlassAccessProtocol1();
    private static final String MINOR_VERSION = "0";

    /**
     * The constructor is private, so INSTANCE is the only object, and all registrations run once
     * during class initialisation.
     */
    private BreakGlassAccessProtocol1()
    {
        addTransferClass(Study.class, StudyTransferObject1.class);
        addTransferClass(Series.class, SeriesTransferObject1.class);
        addTransferClass(Patient.class, PatientTransferObject1.class);

        addException(BreakGlassAccessException.class);
    }

    @Override
    public Class getServiceApi()
    {
        return BreakGlassAccessService1.class;
    }

    @Override
    public String getMinorVersion()
    {
        return MINOR_VERSION;
    }

    public static BreakGlassAccessProtocol1 getInstance()
    {
        return INSTANCE;
    }
}
