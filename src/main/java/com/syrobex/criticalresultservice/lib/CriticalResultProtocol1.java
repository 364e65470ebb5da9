/*
 * Describes version 1 of the critical result application protocol as one shared instance. Its
 * constructor registers which transfer-object class stands for each data-model class and which
 * exception may be carried. Its getters report CriticalResultServices1 as the service interface
 * and "3" as the minor version. CriticalResultClient lists this instance after
 * CriticalResultProtocol2 when it builds its Service.
 */
package com.syrobex.criticalresultservice.lib;

import com.syrobex.criticalresultservice.lib.exception.CriticalResultException;
import com.syrobex.datamodels.reportworkflow.CommunicationFollowup;
import com.syrobex.datamodels.reportworkflow.ResultCommunication;
import com.syrobex.datamodels.reportworkflow.transferobject.CommunicationFollowupTransferObject1;
import com.syrobex.datamodels.reportworkflow.transferobject.ResultCommunicationTransferObject1;
import com.syrobex.datamodels.user.BasicUser;
import com.syrobex.datamodels.user.transferobject.BasicUserTransferObject1;
import com.syrobex.lib.serialization.protocol.AbstractApplicationProtocol;

public class CriticalResultProtocol1 extends AbstractApplicationProtocol {
    /**
     * Built eagerly when the class loads; the private constructor leaves getInstance as the only
     * way to reach it.
     */
    private static final CriticalResultProtocol1 mInstance = new CriticalResultProtocol1();
    private static final String MINOR_VERSION = "3";

    private CriticalResultProtocol1() {
        addTransferClass( CommunicationFollowup.class,
            CommunicationFollowupTransferObject1.class );
        addTransferClass( ResultCommunication.class, ResultCommunicationTransferObject1.class );
        addTransferClass( BasicUser.class, BasicUserTransferObject1.class );
        setNewClassName( BasicUserTransferObject1.class, "DataModels.UserModels."
            + "transferobject.BasicUserTransferObject1" );
        addException( CriticalResultException.class );
    }

    public Class getServiceApi() {
        return CriticalResultServices1.class;
    }

    public String getMinorVersion() {
        return MINOR_VERSION;
    }

    public static CriticalResultProtocol1 getInstance() {
        return mInstance;
    }

}
