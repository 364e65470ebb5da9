/*
 * Stores a dictation from its transfer metadata alone and returns a String; failures surface as
 * IO, space or access exceptions.
 */
package com.syrobex.rwl.dictation.transfermanager;

import java.io.IOException;

public interface SoundStorerProvider {

    String storeDictation(TransferMetaData transferMetaData)
            throws IOException, OutOfSpaceException, FileAccessException;

}
