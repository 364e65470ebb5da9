/*
 * Version 1 of the scanned document application protocol, kept as a single eagerly created
 * instance. Its constructor maps five domain classes to their version 1 transfer objects. It names
 * ScannedDocumentService1 as the service API it serves. Unlike version 2, it registers no
 * exception classes.
 */
package com.syrobex.scanneddocservice.lib;

import com.syrobex.datamodels.scanneddocument.PacsScannedFileId;
import com.syrobex.datamodels.scanneddocument.ScannedDocumentInfo;
import com.syrobex.datamodels.scanneddocument.ScannedFileContent;
import com.syrobex.datamodels.scanneddocument.ScannedFileInfo;
import com.syrobex.datamodels.scanneddocument.transferobject.PacsScannedFileIdTransferObject1;
import com.syrobex.datamodels.scanneddocument.transferobject.ScannedDocumentInfoTransferObject1;
import com.syrobex.datamodels.scanneddocument.transferobject.ScannedFileContentTransferObject1;
import com.syrobex.datamodels.scanneddocument.transferobject.ScannedFileInfoTransferObject1;
import com.syrobex.lib.serialization.protocol.AbstractApplicationProtocol;
import com.syrobex.scanneddocservice.lib.transferobject.ScannedDocumentQueryResultTransferObject1;

public class ScannedDocumentProtocol1 extends AbstractApplicationProtocol {
    /**
     * Minor version string reported through getMinorVersion.
     */
    private static final String MINOR_VERSION = "0";
    /**
     * Created when the class loads. The private constructor leaves getInstance as the only way to
     * reach it.
     */
    private static ScannedDocumentProtocol1 INSTANCE = new ScannedDocumentProtocol1();

    private ScannedDocumentProtocol1() {
        super();
        
        // Each call pairs a domain class with the transfer class used to serialize it, so a type
        // left out here cannot travel over this protocol.
        addTransferClass(PacsScannedFileId.class, PacsScannedFileIdTransferObject1.class);
        addTransferClass(ScannedDocumentInfo.class, ScannedDocumentInfoTransferObject1.class);
        addTransferClass(ScannedDocumentQueryResult.class, ScannedDocumentQueryResultTransferObject1.class);
        addTransferClass(ScannedFileContent.class, ScannedFileContentTransferObject1.class);
        addTransferClass(ScannedFileInfo.class, ScannedFileInfoTransferObject1.class);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Class getServiceApi() {
        // This version exposes only queryByOrder and fetch.
        return ScannedDocumentService1.class;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public String getMinorVersion() {
        return MINOR_VERSION;
    }
    
    public static ScannedDocumentProtocol1 getInstance() {
        return INSTANCE;
    }
}
