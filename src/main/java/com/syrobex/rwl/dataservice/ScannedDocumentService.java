package com.syrobex.rwl.dataservice;

import com.syrobex.scanneddocservice.lib.ScannedDocumentService1;
import com.syrobex.scanneddocservice.lib.ScannedDocumentService2;

/**
 * This encapsulates in one place all interaction with RadiologistScannedDocService. This should be the only class to reference
 * this service directly.
 */
public interface ScannedDocumentService {

    /**
     * Placeholder where both versioned getters always return null, for use when no scanned
     * document service is present.
     */
    public ScannedDocumentService NULL_INSTANCE = new ScannedDocumentService() {

        @Override
        public ScannedDocumentService2 getScannedDocumentService2() {
            return null;
        }

        @Override
        public ScannedDocumentService1 getScannedDocumentService1() {
            return null;
        }
    };

    ScannedDocumentService1 getScannedDocumentService1();

    ScannedDocumentService2 getScannedDocumentService2();
}
