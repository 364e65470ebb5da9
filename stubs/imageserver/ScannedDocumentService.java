/*
 * Part of the image server's stand-in: the scanned document service (ScannedDocumentProtocol1).
 * An order's scanned documents are the files of the data folder's scanned/ACCESSION/ folder, one
 * document a file, described by its name without the extension; fetching a file answers its bytes
 * and its content type.
 */
package imageserver;

import com.syrobex.datamodels.scanneddocument.PacsScannedFileId;
import com.syrobex.datamodels.scanneddocument.ScannedDocumentInfo;
import com.syrobex.datamodels.scanneddocument.ScannedFileContent;
import com.syrobex.datamodels.scanneddocument.ScannedFileId;
import com.syrobex.datamodels.scanneddocument.ScannedFileInfo;
import com.syrobex.scanneddocservice.lib.ScannedDocumentQueryResult;
import com.syrobex.scanneddocservice.lib.ScannedDocumentService1;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URLConnection;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

final class ScannedDocumentService implements ScannedDocumentService1
{
	private static final String SOURCE = "scanned";

	private final File folder;

	ScannedDocumentService(File dataFolder)
	{
		folder = new File(dataFolder, "scanned");
	}

	/** The program sends the order's patient ID, then its accession number. */
	@Override
	public ScannedDocumentQueryResult queryByOrder(String patientId, String accessionNumber)
	{
		List<ScannedDocumentInfo> documents = new ArrayList<>();
		File[] files = new File(folder, accessionNumber).listFiles(File::isFile);
		if (files != null) {
			Arrays.sort(files);
			for (File file : files) {
				String name = file.getName();
				String description = name.lastIndexOf('.') > 0 ? name.substring(0, name.lastIndexOf('.')) : name;
				ScannedFileInfo info = new ScannedFileInfo(new PacsScannedFileId(accessionNumber + "/" + name, SOURCE),
						mimeType(file), name, file.length(), description, SOURCE, name.substring(name.lastIndexOf('.') + 1).toUpperCase());
				documents.add(new ScannedDocumentInfo(List.of(info), description, SOURCE, ScannedDocumentInfo.DocumentSourceType.INTERNAL));
			}
		}
		return new ScannedDocumentQueryResult(documents, false, null);
	}

	@Override
	public ScannedFileContent fetch(ScannedFileId id)
	{
		File file = new File(folder, ((PacsScannedFileId) id).getExternalId());
		try {
			return new ScannedFileContent(Files.readAllBytes(file.toPath()), mimeType(file));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private static String mimeType(File file)
	{
		String type = URLConnection.guessContentTypeFromName(file.getName());
		return type == null ? "application/octet-stream" : type;
	}
}
