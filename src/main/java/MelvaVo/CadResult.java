/*
 * Holds one CAD result: its SOP instance uid, date, device manufacturer, findings, references and
 * finding context. The constructor also builds an index that finds a finding by the image it
 * refers to. Equality and hashing depend only on the SOP instance uid.
 */
package MelvaVo;

import DataStructures.CollectionUtilities;

import com.syrobex.datamodels.dicom.ReferencedImageIdentifier;
import com.syrobex.viewer.mammocad.model.DeviceManufacturer;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.Transformer;

public class CadResult {

	private final String sopInstanceUid;
	private final Date date;
	private final DeviceManufacturer manufacturer;
	private final List findings;
	private final Map findingsByImage;
	private final List references;
	private final FindingContext context;

	public CadResult(String sopInstanceUid, Date date, DeviceManufacturer manufacturer, List findings, List references,
			FindingContext context) {
		this.sopInstanceUid = sopInstanceUid;
		this.date = date;
		this.manufacturer = manufacturer;
		this.findings = CollectionUtilities.finalList(findings);
		this.references = CollectionUtilities.finalList(references);
		this.context = context;
		// The index is built from the findings argument. Each element must be an ImageReference,
		// because the key transformer casts it and keys it by getImageIdentifier.
		this.findingsByImage = CollectionUtilities.createMap(findings, getFindingKeyTransformer());
	}

	private static Transformer getFindingKeyTransformer() {
		return new Transformer() {
			@Override
			public Object transform(Object input) {
				return ((ImageReference) input).getImageIdentifier();
			}
		};
	}

	public String getSopInstanceUid() {
		return sopInstanceUid;
	}

	public Date getDate() {
		return date;
	}

	public DeviceManufacturer getManufacturer() {
		return manufacturer;
	}

	public List getFindings() {
		return findings;
	}

	/**
	 * Looks the finding up by its ImageReference image identifier. Under the Map contract an
	 * identifier with no finding gives null.
	 */
	public ImageReference getFinding(ReferencedImageIdentifier imageSopId) {
		return (ImageReference) findingsByImage.get(imageSopId);
	}

	public List getReferences() {
		return references;
	}

	public FindingContext getContext() {
		return context;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Only the uid feeds the hash, which matches equals. A null uid makes both hashCode and
		// equals throw NullPointerException.
		result = prime * result + sopInstanceUid.hashCode();
		return result;
	}

	@Override
	public boolean equals(Object object) {
		if (this == object) {
			return true;
		}
		if (object == null) {
			return false;
		}
		if (getClass() != object.getClass()) {
			return false;
		}
		CadResult other = (CadResult) object;
		if (!this.sopInstanceUid.equals(other.sopInstanceUid)) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		return String.format("%s [SopInstanceUID=%s CadDeviceManufacturer=%s]", this.getClass().getSimpleName(),
				this.sopInstanceUid, this.manufacturer);
	}
}
