/*
 * An export job for one presentation-state object, held as a Future. The future is either already
 * completed from a given DicomObject or a FutureTask, started at construction on a shared thread
 * cache, that downloads the object for the series location. Files are named by the UID string at
 * tag 426 of the object and resolved against exportPath, which attachFile sets. Every read goes
 * through getDicomObject, which blocks on the future; a null object makes callers log and return
 * null or false.
 */
package MelvaVo;

import DateUtilities.DateUtilities;

import com.garberex.dicom.DDate;
import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;
import com.garberex.dicom.DicomWriter;
import com.google.common.base.Preconditions;
import com.google.common.io.Closeables;
import com.google.common.util.concurrent.Futures;
import com.syrobex.lib.dicomtools.DicomObjectSupplier;
import com.syrobex.lib.dicomtools.DicomObjectSupplierListProducerFactory;
import com.syrobex.lib.dicomtools.FilenameProvider;
import com.syrobex.lib.dicomtools.JdtUtil;
import com.syrobex.tools.lib.concurrent.CallableUtilities;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

public class PresentationStateExport implements DicomExportJob {
	private final SeriesLocation context;
	/**
	 * Holds the DicomObject untyped; getDicomObject casts it on each read.
	 */
	private final Future dicomFuture;
	public String exportPath = null;

	private final FilenameProvider filenameProvider = new FilenameProvider() {
		@Override
		public File getFilename(String sopInstanceUtil) throws IOException {
			// The argument is the UID string read from the object, so each object gets one file
			// named after it inside exportPath.
			return new File(exportPath, sopInstanceUtil);
		}
	};

	public PresentationStateExport(SeriesLocation context, DicomObject dicomObject) {
		this.context = context;
		// An already-completed future, so reads never block on this path.
		this.dicomFuture = Futures.immediateFuture(dicomObject);
	}

	public PresentationStateExport(SeriesLocation context, ProtocolRepository eventBus) {
		this.context = context;
		FutureTask dicomFuture = createHeaderTask(eventBus);
		this.dicomFuture = dicomFuture;
		// The download starts here, and the first read blocks until it completes.
		CallableUtilities.getUnderlyingThreadCache().execute(dicomFuture);
	}

	@Override
	public String getPath() {
		// The series UID serves as the job path and as the key in log messages.
		return context.getSeriesUid();
	}

	@Override
	public boolean isValid() {
		return true;
	}

	@Override
	public void attachFile(File file) {
		// A null file throws NullPointerException and leaves exportPath unchanged.
		Preconditions.checkNotNull(file);
		this.exportPath = file.getAbsolutePath();
	}
	
	@Override
	public String getName() {
		// Any failure, including a failed download, is logged with the series UID and data source
		// name and gives null.
		try {
			DicomObject dicomObject = getDicomObject();
			if (dicomObject == null) {
				PetCtLogger.logError("Cannot get Export Path for PR " + getPath());
				return null;
			} else {
				return getExportFile(dicomObject).getAbsolutePath();
			}
		} catch (Exception e) {
			PetCtLogger.logException(MessageFormat.format("Failed to get filename of PR DicomObject with SeriesUid: {0} DataSource: {1}", getPath(), context.getDataSource().getName()), e);
			return null;
		}
	}

	@Override
	public void exportTo(String path, ProtocolRepository exportEventBus) throws DicomException, IOException {
		DicomObject dicomObject = getDicomObject();
		if (dicomObject == null) {
			PetCtLogger.logError("Cannot export PR " + getPath());
			return;
		}

		File filename = getExportFile(dicomObject);
		FileOutputStream outputStream = null;
		try {
			outputStream = new FileOutputStream(filename);
			// The file is named from the object's own UID; the path argument does not change where
			// it is written.
			new DicomWriter().write(dicomObject, outputStream, true);
		} finally {
			// Passing true makes Guava log and swallow an IOException raised while closing, so it
			// cannot hide an exception from write.
			Closeables.close(outputStream, true);
		}
	}

	@Override
	public Date getDate() {
		try {
			DicomObject dataSet = getDicomObject();
			if (dataSet == null) {
				return null;
			}

			// Date and time are read by numeric tag; if either is missing the result is null
			// rather than an exception.
			DDate dicomDate = (DDate) dataSet.get(65);
			String dicomTime = (String) dataSet.get(71);
			if (dicomDate == null || dicomTime == null) {
				return null;
			}
			return DateUtilities.getDate(dicomDate.toDICOMString(), dicomTime);
		} catch (Exception e) {
			PetCtLogger.logException("Cannot compute date of DicomObject.", e);
			return null;
		}
	}

	private DicomObject getDicomObject() throws DicomException, IOException {
		try {
			// A task failure arrives wrapped in an ExecutionException, so its cause is unwrapped:
			// IOException and DicomException are rethrown as themselves, an InterruptedException
			// cause gives null silently, and any other failure is logged and gives null.
			return (DicomObject) dicomFuture.get();
		} catch (Exception e) {
			Throwable cause = e.getCause();

			if (cause instanceof IOException) {
				throw (IOException) cause;
			} else if (cause instanceof DicomException) {
				throw (DicomException) cause;
			} else if (!(cause instanceof InterruptedException)) {
				PetCtLogger.logException("Recieved unexpected exception.", e);
			}
			return null;
		}
	}

	private File getExportFile(DicomObject dicomObject) throws IOException, DicomException {
		return filenameProvider.getFilename(dicomObject.getS(426));
	}

	public boolean containsReferencedUid(String uid) throws DicomException, IOException {
		DicomObject presentationStateObject = getDicomObject();
		if (presentationStateObject == null) {
			return false;
		}

		// A null object means no match; otherwise each item in the sequence at tag 109 is compared
		// by its tag 426 string, and a null uid throws NullPointerException.
		for (final DicomObject referencedSeries : JdtUtil.sequenceItems(presentationStateObject, 109)) {
			if (uid.equals(referencedSeries.getS(426))) {
				return true;
			}
		}
		return false;
	}

	private FutureTask createHeaderTask(final ProtocolRepository eventBus) {
		return new FutureTask(new Callable<DicomObject>() {
			@Override
			public DicomObject call() throws Exception {
				String seriesUid = getPath();
				PetCtLogger.startTimer(seriesUid, "About to download PR header for " + seriesUid);

				// Only the first supplier returned is used; an empty result completes the future
				// with null.
				List<DicomObjectSupplier> results = ImageLoader.getSuppliersForLocation(eventBus, PresentationStateExport.this.context, null, DicomObjectSupplierListProducerFactory.create());

				PetCtLogger.logElapsedTime(seriesUid, "Finished download of PR header for " + seriesUid);
				if (results.isEmpty()) {
					PetCtLogger.logError("Requested PR " + seriesUid + " but did not recieve a DicomObject.");
					return null;
				}

				// A failure in the supplier becomes the cause of the ExecutionException that
				// getDicomObject unwraps.
				return (DicomObject) results.get(0).get();
			}
		});
	}
}
