/*
 * Lists the message kinds sent to the DICOM service, each paired with its wire text. Each
 * constructor registers its constant with EnumInstanceMap, so getMessageType can turn received
 * text back into a constant, and contains tests membership through that same lookup.
 */
package com.syrobex.viewer.dicomscp;

import MelvaVo.MessageProvider;

import com.syrobex.tools.lib.EnumInstanceMap;

/**
 * Messages sent to the DICOM service, looked up by their text.
 */
public enum DicomServiceMessageType implements MessageProvider{
    SHUTDOWN("shutdown"),
    RESTART("restart"),
    REINSTALL_LATER("reinstallLater"),
    UNINSTALL("uninstall"),
    STATUS("status"),
    REBUILD_DATABASE("rebuildDatabase"),
    STORE_SCU("storescu"),
    IMPORT_DICOMDIR("importDicomdir"),
    RELOAD_CONFIG("reloadConfiguration"),
    INSTANCE_COUNT_QUERY_BY_PACSKEY("instanceCountQueryByPacsKey"),
    INSTANCE_COUNT_QUERY_BY_STUDYUID("instanceCountQueryByStudyUid"),
    /**
     * Unknown text does not map to this constant, because getMessageType has no fallback.
     */
    UNKNOWN_MESSAGE("unknownMessage");

    private final String message;

    private DicomServiceMessageType(final String message) {
        this.message = message;
        // Each constant is registered under its wire text, so getMessageType("storescu") resolves
        // to STORE_SCU.
        EnumInstanceMap.register(this.message, this);
    }

    @Override
    public String getMessage() {
        return message;
    }

    public static boolean contains(final String messageText) {
        // Unlike the server status lookup, there is no fallback here, so unknown text gives null.
        return getMessageType(messageText)!=null;
    }

    public static DicomServiceMessageType getMessageType(final String messageText) {
        return (DicomServiceMessageType) EnumInstanceMap.lookup(DicomServiceMessageType.class, messageText);
    }

    /**
     * Concatenation and logging therefore show the wire text, such as "reloadConfiguration",
     * rather than the constant name RELOAD_CONFIG.
     */
    @Override
    public String toString() {
        return getMessage();
    }

}
