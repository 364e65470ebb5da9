/*
 * Remote service interface with three operations: check a raw list of hashes, stream content for
 * an identifier, and stream the manifest for a component and OS platform.
 */
package com.syrobex.upgrader.lib;

import com.syrobex.lib.serialization.exception.ServiceException;
import com.syrobex.lib.serialization.exception.UnsupportedProtocolException;

import java.io.InputStream;
import java.util.List;

public interface ComponentUpgraderService1 {

    List verifyHashes(List list) throws UnsupportedProtocolException, ServiceException;

    InputStream download(String identifier) throws UnsupportedProtocolException, ServiceException;

    InputStream getManifest(String componentName, String osPlatform) throws UnsupportedProtocolException,
            ServiceException;
}
