/*
 * Converts a dcm4che DICOM Structured Report content module into a tree of ContentItems. Children
 * are converted depth-first before their parent, and each value type goes to its own builder.
 * Reference items need the tree root, so a shared SrRootProvider is passed down and given the root
 * only after the whole tree is built.
 */
package MelvaVo;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;
import com.syrobex.datamodels.dicom.CodeSequence;
import com.syrobex.datamodels.dicom.CodeSequences;
import com.syrobex.datamodels.dicom.ICadCodeSequences;
import com.syrobex.datamodels.dicom.R2CodeSequences;
import com.syrobex.datamodels.dicom.ReferencedImageIdentifier;
import com.syrobex.datamodels.dicom.sr.CodeContentItem;
import com.syrobex.datamodels.dicom.sr.ContainerContentItem;
import com.syrobex.datamodels.dicom.sr.ContentItem;
import com.syrobex.datamodels.dicom.sr.ContinuityOfContent;
import com.syrobex.datamodels.dicom.sr.DateContentItem;
import com.syrobex.datamodels.dicom.sr.GraphicType;
import com.syrobex.datamodels.dicom.sr.ImageReferenceContentItem;
import com.syrobex.datamodels.dicom.sr.NumericContentItem;
import com.syrobex.datamodels.dicom.sr.ReferencedContentItem;
import com.syrobex.datamodels.dicom.sr.RelationshipType;
import com.syrobex.datamodels.dicom.sr.SpatialCoordinatesContentItem;
import com.syrobex.datamodels.dicom.sr.TextContentItem;
import com.syrobex.datamodels.dicom.sr.TimeContentItem;
import com.syrobex.datamodels.dicom.sr.ValueType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.dcm4che2.iod.module.macro.Code;
import org.dcm4che2.iod.module.macro.SOPInstanceReference;
import org.dcm4che2.iod.module.sr.SRDocumentContent;
import org.dcm4che2.iod.module.sr.SRDocumentContentModule;

public class SrContentConverter {

	public SrContentConverter() {
		super();
	}

	static {
		CodeSequences.initialize();
		R2CodeSequences.initialize();
		ICadCodeSequences.initialize();
	}

	/**
	 * Converts the DicomObject to its dcm4che form first; IOException and DicomException from that
	 * step propagate.
	 */
	public static ContainerContentItem convertDicomObject(final DicomObject object) throws IOException, DicomException {
		final SRDocumentContentModule srDocumentContentModule = new SRDocumentContentModule(DicomConverter.toDcm4che(object));
		return convertModule(srDocumentContentModule);
	}

	/**
	 * The root container has a null relationship type. Until assignRoot runs, the provider returns
	 * null from getRoot(), so reference items must not resolve their target during conversion.
	 */
	public static ContainerContentItem convertModule(final SRDocumentContentModule srModule) {
		final SrRootProvider provider = new SrRootProvider();
		final List items = new ArrayList();
		SRDocumentContent[] content;
		for (int length = (content = srModule.getContent()).length, i = 0; i < length; ++i) {
			items.add(convertContent(provider, content[i]));
		}
		final ContainerContentItem root = convertContainer(srModule, null, items);
		SrRootProvider.assignRoot(provider, root);
		return root;
	}

	private static ContentItem convertContent(final ReferencedContentItem.RootContentItemProvider provider, final SRDocumentContent source) {
		// A source with no nested content gets the shared empty list instead of a new one.
		if (source.getContent() == null) {
			return convertContentByType(provider, source, Collections.EMPTY_LIST);
		}
		final List children = new ArrayList();
		for (int i = 0; i < source.getContent().length; ++i) {
			children.add(convertContent(provider, source.getContent()[i]));
		}
		return convertContentByType(provider, source, children);
	}

	private static ContentItem convertContentByType(final ReferencedContentItem.RootContentItemProvider provider, final SRDocumentContent source,
			final List children) {
		// An item with no value type is taken as a reference to another item and built with the
		// shared root provider.
		if (source.getValueType() == null) {
			return convertReference(provider, source);
		}
		// An unknown value-type name makes the enum's valueOf throw IllegalArgumentException. A
		// known type with no case below throws from the default branch.
		switch (ValueType.valueOf(source.getValueType())) {
		case TEXT: {
			return convertText(source, children);
		}
		case NUM: {
			return convertNumeric(source, children);
		}
		case DATE: {
			return convertDate(source, children);
		}
		case TIME: {
			return convertTime(source, children);
		}
		case CODE: {
			return convertCode(source, children);
		}
		case SCOORD: {
			return convertSpatialCoordinates(source, children);
		}
		case IMAGE: {
			return convertImageReference(source, children);
		}
		// A nested container is built with the same helper as the root, but with its own
		// relationship type.
		case CONTAINER: {
			final RelationshipType relationship = RelationshipType.lookup(source.getRelationshipType());
			return convertContainer(source, relationship, children);
		}
		default: {
			throw new IllegalArgumentException("Dcm4cheContentItemConverter: The type " + source.getValueType() + " is not yet implemented ");
		}
		}
	}

	private static ContentItem convertReference(final ReferencedContentItem.RootContentItemProvider provider, final SRDocumentContent source) {
		final RelationshipType relationship = RelationshipType.lookup(source.getRelationshipType());
		return new ReferencedContentItem(relationship, source.getReferencedContentItemIdentifier(), provider);
	}

	private static ContentItem convertNumeric(final SRDocumentContent source, final List children) {
		final CodeSequence conceptNameCode = convertCodeSequence(source.getConceptNameCode());
		// Expects a measured value to be present; the number and its units code both come from it.
		return new NumericContentItem(conceptNameCode, RelationshipType.lookup(source.getRelationshipType()), source
				.getMeasuredValue().getNumericValue(), convertCodeSequence(source.getMeasuredValue().getMeasurementUnitsCode()), children);
	}

	private static ContentItem convertText(final SRDocumentContent source, final List children) {
		final CodeSequence conceptNameCode = convertCodeSequence(source.getConceptNameCode());
		return new TextContentItem(conceptNameCode, RelationshipType.lookup(source.getRelationshipType()), source.getTextValue(),
				children);
	}

	private static ContentItem convertDate(final SRDocumentContent source, final List children) {
		final CodeSequence conceptNameCode = convertCodeSequence(source.getConceptNameCode());
		return new DateContentItem(conceptNameCode, RelationshipType.lookup(source.getRelationshipType()), source.getDate(),
				children);
	}

	private static ContentItem convertTime(final SRDocumentContent source, final List children) {
		final CodeSequence conceptNameCode = convertCodeSequence(source.getConceptNameCode());
		return new TimeContentItem(conceptNameCode, RelationshipType.lookup(source.getRelationshipType()), source.getTime(),
				children);
	}

	private static ContentItem convertCode(final SRDocumentContent source, final List children) {
		final CodeSequence conceptNameCode = convertCodeSequence(source.getConceptNameCode());
		return new CodeContentItem(conceptNameCode, RelationshipType.lookup(source.getRelationshipType()),
				convertCodeSequence(source.getConceptCode()), children);
	}

	private static ContentItem convertSpatialCoordinates(final SRDocumentContent source, final List children) {
		final CodeSequence conceptNameCode = convertCodeSequence(source.getConceptNameCode());
		// Tags (0070,0023) Graphic Type and (0070,0022) Graphic Data
		return new SpatialCoordinatesContentItem(conceptNameCode, RelationshipType.lookup(source.getRelationshipType()),
				GraphicType.lookup(source.getDicomObject().getString(7340067)), source.getDicomObject().getDoubles(7340066), children);
	}

	private static ContentItem convertImageReference(final SRDocumentContent source, final List children) {
		final SOPInstanceReference sopRef = source.getReferencedSOPInstance();
		// Image references get no concept name. The referenced image is identified by its SOP
		// instance UID and SOP class UID.
		return new ImageReferenceContentItem(null, RelationshipType.lookup(source.getRelationshipType()), new ReferencedImageIdentifier(sopRef
				.getReferencedSOPInstanceUID(), sopRef.getReferencedSOPClassUID()), children);
	}

	private static ContainerContentItem convertContainer(final SRDocumentContentModule srModule, final RelationshipType relationship,
			final List children) {
		return new ContainerContentItem(convertCodeSequence(srModule.getConceptNameCode()), relationship, ContinuityOfContent.lookup(srModule
				.getContinuityOfContent()), children);
	}

	/**
	 * A missing code gives a null CodeSequence. Otherwise it is looked up by value, meaning,
	 * coding scheme designator and version.
	 */
	private static CodeSequence convertCodeSequence(final Code code) {
		if (code == null) {
			return null;
		}
		return CodeSequence.lookup(code.getCodeValue(), code.getCodeMeaning(), code.getCodingSchemeDesignator(), code.getCodingSchemeVersion());
	}
}
