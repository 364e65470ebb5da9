/*
 * Describes version 2 of the critical result application protocol, again as one shared instance.
 * Compared with CriticalResultProtocol1, it maps ResultCommunication to the second transfer-object
 * version and registers two more exceptions and three more transfer classes. It names
 * CriticalResultServices2, which extends CriticalResultServices1, as its service interface.
 * CriticalResultClient places it first in its protocol list, and because of that inheritance a
 * proxy implementing CriticalResultServices2 also satisfies the client's cast to
 * CriticalResultServices1.
 */
package com.syrobex.criticalresultservice.lib;

import com.syrobex.criticalresultservice.lib.exception.CriticalResultException;
import com.syrobex.criticalresultservice.lib.exception.DuplicateCriticalResultServiceException;
import com.syrobex.criticalresultservice.lib.exception.OutdatedCriticalResultServiceException;
import com.syrobex.datamodels.reportworkflow.CommunicationFollowup;
import com.syrobex.datamodels.reportworkflow.ResultCommunication;
import com.syrobex.datamodels.reportworkflow.ResultFieldLabel;
import com.syrobex.datamodels.reportworkflow.ResultFinding;
import com.syrobex.datamodels.reportworkflow.ResultPriorityLevel;
import com.syrobex.datamodels.reportworkflow.transferobject.CommunicationFollowupTransferObject1;
import com.syrobex.datamodels.reportworkflow.transferobject.ResultCommunicationTransferObject2;
import com.syrobex.datamodels.reportworkflow.transferobject.ResultFieldLabelTransferObject1;
import com.syrobex.datamodels.reportworkflow.transferobject.ResultFindingTransferObject1;
import com.syrobex.datamodels.reportworkflow.transferobject.ResultPriorityLevelTransferObject1;
import com.syrobex.datamodels.user.BasicUser;
import com.syrobex.datamodels.user.transferobject.BasicUserTransferObject1;
import com.syrobex.lib.serialization.protocol.AbstractApplicationProtocol;

public class CriticalResultProtocol2 extends AbstractApplicationProtocol {
    private static final CriticalResultProtocol2 mInstance = new CriticalResultProtocol2();
    private static final String MINOR_VERSION = "1";

    private CriticalResultProtocol2() {
        addTransferClass( CommunicationFollowup.class,
            CommunicationFollowupTransferObject1.class );
        // Uses ResultCommunicationTransferObject2 here, where CriticalResultProtocol1 uses
        // ResultCommunicationTransferObject1; the other two mappings and the renamed BasicUser
        // transfer class match version 1.
        addTransferClass( ResultCommunication.class, ResultCommunicationTransferObject2.class );
        addTransferClass( BasicUser.class, BasicUserTransferObject1.class );
        setNewClassName( BasicUserTransferObject1.class, "DataModels.UserModels."
            + "transferobject.BasicUserTransferObject1" );
        addException( CriticalResultException.class );
        // Both added exceptions extend CriticalResultException, so callers catching that type also
        // catch them.
        addException( OutdatedCriticalResultServiceException.class );
        addException( DuplicateCriticalResultServiceException.class );
        addTransferClass( ResultFinding.class, ResultFindingTransferObject1.class );
        addTransferClass( ResultFieldLabel.class, ResultFieldLabelTransferObject1.class );
        addTransferClass( ResultPriorityLevel.class, ResultPriorityLevelTransferObject1.class );
    }

    public Class getServiceApi() {
        return CriticalResultServices2.class;
    }

    /**
     * This protocol reports minor version "1", while CriticalResultProtocol1 reports "3".
     */
    public String getMinorVersion() {
        return MINOR_VERSION;
    }

    public static CriticalResultProtocol2 getInstance() {
        return mInstance;
    }

}
