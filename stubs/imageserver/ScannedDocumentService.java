/*
 * Part of the image server's stand-in: the scanned document service (ScannedDocumentProtocol1 and
 * 2). An order's scanned documents are the files of the data folder's scanned/ACCESSION/ folder, one
 * document a file, described by its name without the extension; fetching a file answers its bytes
 * and its content type. Converting a file (protocol 2) reads it with ImageIO and answers each of its
 * pages as an image of the first type asked that ImageIO writes, scaled down to the MaximumPixels
 * parameter (a single page already of a type asked and within it as it is), as a stream of fragment
 * envelopes; a file that ImageIO does not read answers a conversion exception.
 */
package imageserver;

import com.syrobex.datamodels.scanneddocument.PacsScannedFileId;
import com.syrobex.datamodels.scanneddocument.ScannedDocumentConversionParameters;
import com.syrobex.datamodels.scanneddocument.ScannedDocumentInfo;
import com.syrobex.datamodels.scanneddocument.ScannedFileContent;
import com.syrobex.datamodels.scanneddocument.ScannedFileFragment;
import com.syrobex.datamodels.scanneddocument.ScannedFileFragmentEnvelope;
import com.syrobex.datamodels.scanneddocument.ScannedFileId;
import com.syrobex.datamodels.scanneddocument.ScannedFileInfo;
import com.syrobex.lib.hessian.io.SyrobexHessianOutput;
import com.syrobex.scanneddocservice.lib.ScannedDocumentConversionServiceException;
import com.syrobex.scanneddocservice.lib.ScannedDocumentProtocol2;
import com.syrobex.scanneddocservice.lib.ScannedDocumentQueryResult;
import com.syrobex.scanneddocservice.lib.ScannedDocumentService2;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URLConnection;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.ImageOutputStream;

final class ScannedDocumentService implements ScannedDocumentService2
{
	private static final String SOURCE = "scanned";
	private static final int FRAGMENT_BYTES = 64 * 1024;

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

	/** The program asks for "jpg" or "png" images of at most about a million pixels. */
	@Override
	public InputStream convertAndFetch(ScannedFileId id, List types, ScannedDocumentConversionParameters parameters)
	{
		File file = new File(folder, ((PacsScannedFileId) id).getExternalId());
		int maximum = (Integer) parameters.getProperty(ScannedDocumentConversionParameters.MaximumPixels);
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		try (ImageInputStream input = ImageIO.createImageInputStream(file)) {
			SyrobexHessianOutput output = new SyrobexHessianOutput(stream, ScannedDocumentProtocol2.getInstance(), false);
			Iterator<ImageReader> readers = ImageIO.getImageReaders(input);
			if (!readers.hasNext()) {
				output.writeObject(new ScannedFileFragmentEnvelope(
						new ScannedDocumentConversionServiceException("No image reader for " + file.getName()), true));
				return new ByteArrayInputStream(stream.toByteArray());
			}
			ImageReader reader = readers.next();
			reader.setInput(input);
			int pages = reader.getNumImages(true);
			List<byte[]> images = new ArrayList<>();
			List<String> mimeTypes = new ArrayList<>();
			if (pages == 1 && (long) reader.getWidth(0) * reader.getHeight(0) <= maximum
					&& !Collections.disjoint(types, Arrays.asList(reader.getOriginatingProvider().getFileSuffixes()))) {
				images.add(Files.readAllBytes(file.toPath()));
				mimeTypes.add(mimeType(file));
				pages = 0;
			}
			for (int page = 0; page < pages; page++) {
				double scale = Math.min(1, Math.sqrt(maximum / ((double) reader.getWidth(page) * reader.getHeight(page))));
				BufferedImage image = new BufferedImage(Math.max(1, (int) (reader.getWidth(page) * scale)),
						Math.max(1, (int) (reader.getHeight(page) * scale)), BufferedImage.TYPE_INT_RGB);
				Graphics2D graphics = image.createGraphics();
				graphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
				graphics.drawImage(reader.read(page), 0, 0, image.getWidth(), image.getHeight(), Color.WHITE, null);
				graphics.dispose();
				ImageWriter writer = writer(types);
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				try (ImageOutputStream target = ImageIO.createImageOutputStream(bytes)) {
					writer.setOutput(target);
					writer.write(image);
				}
				images.add(bytes.toByteArray());
				mimeTypes.add(writer.getOriginatingProvider().getMIMETypes()[0]);
			}
			// each image in fragments, the last one's last fragment finishing the stream
			for (int number = 0; number < images.size(); number++) {
				byte[] image = images.get(number);
				for (int from = 0; from < image.length; from += FRAGMENT_BYTES) {
					byte[] data = Arrays.copyOfRange(image, from, Math.min(image.length, from + FRAGMENT_BYTES));
					output.writeObject(new ScannedFileFragmentEnvelope(new ScannedFileFragment(mimeTypes.get(number), data,
							number, from / FRAGMENT_BYTES), number == images.size() - 1 && from + FRAGMENT_BYTES >= image.length));
				}
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return new ByteArrayInputStream(stream.toByteArray());
	}

	/** The writer of the first type asked that ImageIO writes. */
	private static ImageWriter writer(List types)
	{
		for (Object type : types) {
			Iterator<ImageWriter> writers = ImageIO.getImageWritersBySuffix((String) type);
			if (writers.hasNext()) {
				return writers.next();
			}
		}
		throw new IllegalArgumentException("No image writer for " + types);
	}

	private static String mimeType(File file)
	{
		String type = URLConnection.guessContentTypeFromName(file.getName());
		return type == null ? "application/octet-stream" : type;
	}
}
