/*
 * Serialization protocol for DICOM print data: it maps each print and validation model class to
 * the transfer object class that encodes it. It is shared as one instance, created when the class
 * loads.
 */
package Viewer.DicomPrint;

import com.syrobex.datamodels.dicom.DicomAttribute;
import com.syrobex.datamodels.dicom.print.DicomPrintRepository;
import com.syrobex.datamodels.dicom.print.PrintProtocol;
import com.syrobex.datamodels.dicom.print.Printer;
import com.syrobex.datamodels.dicom.print.PrinterConfiguration;
import com.syrobex.datamodels.dicom.print.transferobject.DicomAttributeTransferObject1;
import com.syrobex.datamodels.dicom.print.transferobject.DicomPrintRepositoryTransferObject1;
import com.syrobex.datamodels.dicom.print.transferobject.PrintProtocolTransferObject1;
import com.syrobex.datamodels.dicom.print.transferobject.PrinterConfigurationTransferObject1;
import com.syrobex.datamodels.dicom.print.transferobject.PrinterTransferObject1;
import com.syrobex.datamodels.validation.CompositeValidator;
import com.syrobex.datamodels.validation.ValueInListValidator;
import com.syrobex.datamodels.validation.ValueInRangeValidator;
import com.syrobex.datamodels.validation.transferobject.CompositeValidatorTransferObject1;
import com.syrobex.datamodels.validation.transferobject.ValueInListValidatorTransferObject1;
import com.syrobex.datamodels.validation.transferobject.ValueInRangeValidatorTransferObject1;
import com.syrobex.lib.serialization.protocol.AbstractApplicationProtocol;

public class DicomPrintProtocol1 extends AbstractApplicationProtocol
{
	/**
	 * The constructor is private, so getInstance is the only way to reach this protocol.
	 */
	private static final DicomPrintProtocol1 mInstance = new DicomPrintProtocol1();

	@SuppressWarnings("unchecked")
	private DicomPrintProtocol1() 
	{
		// Each call tells the base protocol which transfer class stands for a model class; eight
		// pairs are registered, covering attributes, protocols, printers, the repository and three
		// validator kinds.
		addTransferClass(DicomAttribute.class, DicomAttributeTransferObject1.class);		
		addTransferClass(PrintProtocol.class, PrintProtocolTransferObject1.class);
		addTransferClass(PrinterConfiguration.class, PrinterConfigurationTransferObject1.class);
		addTransferClass(Printer.class, PrinterTransferObject1.class);
		addTransferClass(DicomPrintRepository.class, DicomPrintRepositoryTransferObject1.class);
		addTransferClass(CompositeValidator.class, CompositeValidatorTransferObject1.class);
		addTransferClass(ValueInListValidator.class, ValueInListValidatorTransferObject1.class);			
		addTransferClass(ValueInRangeValidator.class, ValueInRangeValidatorTransferObject1.class);			
	}
	
	@Override
	public String getMinorVersion()
	{
		// Minor version string this protocol reports.
		return "3";
	}
	
	@Override
	public Class getServiceApi()
	{
		// No service API class is given for this protocol.
		return null;
	}	
	
	public static DicomPrintProtocol1 getInstance() { return mInstance; }	
}
