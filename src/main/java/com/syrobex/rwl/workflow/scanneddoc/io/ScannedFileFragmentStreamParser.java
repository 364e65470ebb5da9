/*
 * Reads Hessian-encoded objects from a stream, hands each fragment they carry to a fragment cache,
 * and then returns what the cache has gathered. parse loops until an envelope flags the end, skips
 * objects that are not envelopes, and rethrows any exception an envelope carries. The public
 * constructor backs the parser with a disk-based cache, while the other constructor accepts any
 * cache. parse always closes the input stream, so each parser reads its stream only once.
 */
package com.syrobex.rwl.workflow.scanneddoc.io;

import com.caucho.hessian.io.HessianInput;
import com.google.common.annotations.VisibleForTesting;
import com.syrobex.datamodels.scanneddocument.ScannedFileFragment;
import com.syrobex.datamodels.scanneddocument.ScannedFileFragmentEnvelope;
import com.syrobex.datamodels.scanneddocument.ScannedFileInfo;
import com.syrobex.lib.hessian.io.SyrobexHessianInput;
import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.lib.serialization.exception.ServiceException;
import com.syrobex.scanneddocservice.lib.ScannedDocumentConversionServiceException;
import com.syrobex.scanneddocservice.lib.ScannedDocumentProtocol2;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * Designed to be able to parse a stream of
 * {@link ScannedFileFragmentEnvelope} into cached file items.
 *
 */
public class ScannedFileFragmentStreamParser {

	private final InputStream mInputStream;
	private final ScannedFileFragmentCache mFragmentCache;

	public ScannedFileFragmentStreamParser(ScannedFileInfo scannedFileInfo, InputStream inputStream, File sessionCacheDirectory) {
		this(inputStream, new DiskBasedScannedFileFragmentCache(scannedFileInfo, sessionCacheDirectory));
	}

	@VisibleForTesting
	public ScannedFileFragmentStreamParser(InputStream inputStream, ScannedFileFragmentCache fragmentCache) {
		mInputStream = inputStream;
		mFragmentCache = fragmentCache;
	}

	/**
	 * The result is only what the cache holds; fragments added before an envelope exception is
	 * thrown stay in the cache but are not returned.
	 */
	public List<ScannedFileCacheItem> parse() throws IOException, ScannedDocumentConversionServiceException, ServiceException {
		try {
			DebugUtilities.printDebug("ScannedDoc: parsing file fragments from stream " + mInputStream + " ...");

			HessianInput input = createHessianInput(mInputStream);
			boolean isFinished = false;
			while (!isFinished) {
				Object nextObject = input.readObject();
				if (!(nextObject instanceof ScannedFileFragmentEnvelope)) {
					DebugUtilities.printTrace("ScannedDoc: ignoring unknown object " + nextObject);
					continue;
				}

				ScannedFileFragmentEnvelope fragmentEnvelope = (ScannedFileFragmentEnvelope) nextObject;
				DebugUtilities.printDebug("ScannedDoc: Got enveloppe: " + fragmentEnvelope);
				// The finished flag is read before the exception check, but an envelope carrying
				// an exception throws either way; a finished envelope may still carry a last
				// fragment, which is added before the loop ends.
				isFinished = fragmentEnvelope.isFinished();
                if (fragmentEnvelope.hasException()) {
                    throw fragmentEnvelope.getException();
                }

                ScannedFileFragment fragment = fragmentEnvelope.getFragment();
                if (fragment != null) {
                    mFragmentCache.addFragment(fragment);
                }
			}
			return mFragmentCache.getCachedFileItems();
		} finally {
			// Runs on success and on failure alike: it reports how many fragments the cache holds
			// and closes the stream.
			DebugUtilities.printTrace("ScannedDoc: Closing fragment stream " + mInputStream
					+ " : a total of " + mFragmentCache.getTotalFragmentCount() + " fragments were parsed.");
			mInputStream.close();
		}
	}

	private HessianInput createHessianInput(InputStream inputStream) throws IOException {
		return new SyrobexHessianInput(inputStream, ScannedDocumentProtocol2.getInstance(), false);
	}

}
