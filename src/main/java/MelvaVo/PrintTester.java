/*
 * Prints a single built-in test pattern to a chosen DICOM printer. The print job is built from the
 * printer's default protocol with one copy, a one-image layout and no true-size scaling. A
 * one-image provider reads the pattern from a bundled zip. The job runs as a cancellable
 * background task with a progress dialog over the owner window.
 */
package MelvaVo;

import GuiUtilities.Worker.WorkerControllerUtilities;

import ZentaLia.Print.DicomPrintJobController;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;
import com.syrobex.datamodels.dicom.DicomAttribute;
import com.syrobex.datamodels.dicom.DimseStatusRepository;
import com.syrobex.datamodels.dicom.print.DicomPrintImage;
import com.syrobex.datamodels.dicom.print.DicomPrintImageProvider;
import com.syrobex.datamodels.dicom.print.PrintJob;
import com.syrobex.datamodels.dicom.print.PrintProtocol;
import com.syrobex.datamodels.dicom.print.Printer;

import java.awt.Window;
import java.io.IOException;
import java.util.zip.ZipInputStream;

public class PrintTester {
	
	public static void printTestImage(Printer printer, Window owner, final ProtocolRepository repository) {
				
		final PrintJob printJob = new PrintJob();
		printJob.setPrinter(printer);
		
		PrintProtocol protocol = new PrintProtocol(printer.getConfiguration().getDefaultProtocol());
		protocol.setProperty(DicomAttribute.NumberOfCopies,new Integer(1));
		protocol.setProperty(DicomAttribute.ImageDisplayFormat,"STANDARD\\1,1");
		protocol.setTrueSize(false);
		printJob.setProtocol(protocol);
		
		// The job identifies itself by this client's name as its calling AE title.
		printJob.setCallingAeTitle(ClientIdentity.getClientName());
		
		DicomPrintImageProvider imageProvider = new DicomPrintImageProvider(){

			public int	getNumberOfImages(){
				return 1;
			}
			
			public DicomPrintImage getImage(int i) throws DicomException{
				DicomObject obj = new DicomObject();
				ZipInputStream in = null;
				try {
					in = new ZipInputStream(IconLoader.openIconStream("dicom-test-pattern.zip"));
					// Positions the stream at the first zip entry, which is the only entry read.
					in.getNextEntry();
					obj.read(in);
				}
				catch (IOException ioe){
					// I/O failures are rethrown as the DicomException that the provider interface
					// allows, with the IOException kept as the cause.
					DicomException mine = new DicomException("Couldn't read dicom test pattern.");
					mine.initCause(ioe);
					throw mine;
				}
				finally {
					// Any failure while closing is ignored, so it cannot replace an exception
					// already on its way out.
					try {
						in.close();
					}
					catch (Exception e){;}
				}
				DicomPrintImage image = new DicomPrintImage(obj, 200.0);
				return image;
			}
					
			public void	dispose(){}
		};
		
		printJob.setImageProvider(imageProvider);
				
		DicomPrintJobController controller = new DicomPrintJobController(printJob, DimseStatusRepository.getWarningCodes());
		
		PrintTask worker = new PrintTask(repository, controller, imageProvider);
		
		WorkerControllerUtilities.createCancellableProgressController(
			worker,
			owner, 
			IconLoader.getIcon("send-to-networked-printer.png"),
			"Printing test image to " + printer.getName()
		).start();
		
	}
}
