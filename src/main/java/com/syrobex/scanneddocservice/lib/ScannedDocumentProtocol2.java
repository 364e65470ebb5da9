/*
 * Version 2 of the scanned document application protocol, again a single eagerly created instance.
 * It maps the same five domain types as version 1. It also maps conversion parameters, file
 * fragments and fragment envelopes, which convertAndFetch needs. It registers both scanned
 * document exception classes so they can cross the wire. It declares ScannedDocumentService2 as
 * its API and carries the same minor version string as version 1. ScannedDocumentClient lists it
 * ahead of version 1.
 */
package com.syrobex.scanneddocservice.lib;

import com.syrobex.datamodels.scanneddocument.PacsScannedFileId;
import com.syrobex.datamodels.scanneddocument.ScannedDocumentConversionParameters;
import com.syrobex.datamodels.scanneddocument.ScannedDocumentInfo;
import com.syrobex.datamodels.scanneddocument.ScannedFileContent;
import com.syrobex.datamodels.scanneddocument.ScannedFileFragment;
import com.syrobex.datamodels.scanneddocument.ScannedFileFragmentEnvelope;
import com.syrobex.datamodels.scanneddocument.ScannedFileInfo;
import com.syrobex.datamodels.scanneddocument.transferobject.PacsScannedFileIdTransferObject1;
import com.syrobex.datamodels.scanneddocument.transferobject.ScannedDocumentConversionParametersTransferObject1;
import com.syrobex.datamodels.scanneddocument.transferobject.ScannedDocumentInfoTransferObject1;
import com.syrobex.datamodels.scanneddocument.transferobject.ScannedFileContentTransferObject1;
import com.syrobex.datamodels.scanneddocument.transferobject.ScannedFileFragmentEnvelopeTransferObject1;
import com.syrobex.datamodels.scanneddocument.transferobject.ScannedFileFragmentTransferObject1;
import com.syrobex.datamodels.scanneddocument.transferobject.ScannedFileInfoTransferObject1;
import com.syrobex.lib.serialization.protocol.AbstractApplicationProtocol;
import com.syrobex.scanneddocservice.lib.transferobject.ScannedDocumentQueryResultTransferObject1;

public class ScannedDocumentProtocol2 extends AbstractApplicationProtocol {
    private static final String MINOR_VERSION = "0";
    /**
     * Built when the class loads and returned by getInstance. The constructor is private, so this
     * is the only instance.
     */
    private static ScannedDocumentProtocol2 INSTANCE = new ScannedDocumentProtocol2();

    private ScannedDocumentProtocol2() {
        super();
        
        // These first five mappings match version 1 exactly.
        addTransferClass(PacsScannedFileId.class, PacsScannedFileIdTransferObject1.class);
        addTransferClass(ScannedDocumentInfo.class, ScannedDocumentInfoTransferObject1.class);
        addTransferClass(ScannedDocumentQueryResult.class, ScannedDocumentQueryResultTransferObject1.class);
        addTransferClass(ScannedFileContent.class, ScannedFileContentTransferObject1.class);
        addTransferClass(ScannedFileInfo.class, ScannedFileInfoTransferObject1.class);
        // These three types exist only in version 2, for conversion requests and fragmented file
        // content.
        addTransferClass(ScannedDocumentConversionParameters.class, ScannedDocumentConversionParametersTransferObject1.class);
        addTransferClass(ScannedFileFragment.class, ScannedFileFragmentTransferObject1.class);
        addTransferClass(ScannedFileFragmentEnvelope.class, ScannedFileFragmentEnvelopeTransferObject1.class);
        
        // Registers the parent exception and the conversion subclass as exceptions this protocol
        // carries.
        addException(ScannedDocumentServiceException.class);
        addException(ScannedDocumentConversionServiceException.class);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Class getServiceApi() {
        // Exposes the extended interface, which adds convertAndFetch to the version 1 calls.
        return ScannedDocumentService2.class;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public String getMinorVersion() {
        return MINOR_VERSION;
    }
    
    public static ScannedDocumentProtocol2 getInstance() {
        return INSTANCE;
    }
}
