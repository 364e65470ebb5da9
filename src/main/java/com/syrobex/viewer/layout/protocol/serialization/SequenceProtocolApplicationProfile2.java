/*
 * Records, for each domain class written in a sequence protocol, which transfer object carries its
 * stored form, and exposes that table through one shared profile. The constructor runs once, when
 * the static instance is built, and registers the definition, its steps, layouts and views, the
 * search and match criteria, the dataset types and the value types they hold. Two placeholder
 * classes get read-resolve registrations instead of transfer objects. Callers reach the profile
 * through getInstance, and it reports minor version "1" and no service API.
 */
package com.syrobex.viewer.layout.protocol.serialization;

import MelvaVo.StudyViewDefinition;
import MelvaVo.ImageDatasetType;
import MelvaVo.ViewPositionMatch;
import MelvaVo.SeriesMatchResult;
import MelvaVo.UltrasoundCriteria;
import DataModels.SearchFramework.Clause;
import DataModels.SearchFramework.Match;
import DataModels.SearchFramework.Term;

import MelvaVo.ESDatasetType;
import MelvaVo.CriteriaGroupWrapper;
import MelvaVo.ViewStates;
import MelvaVo.MRDatasetType;
import MelvaVo.RFDatasetType;
import MelvaVo.XADatasetType;
import MelvaVo.UnsupportedView;
import MelvaVo.OTDatasetType;
import MelvaVo.OverrideViewDescription;
import MelvaVo.ProtocolTemplate;
import MelvaVo.NMDatasetType;
import MelvaVo.MatchFeature;
import MelvaVo.GridLayoutDescriptor;

import Viewer.Layout.Grid;

import com.syrobex.datamodels.dicom.PatientViewOrientation;
import com.syrobex.datamodels.dicom.transferobjects.PatientViewOrientationTransferObject1;
import com.syrobex.datamodels.search.transferobject.ClauseTransferObject1;
import com.syrobex.datamodels.search.transferobject.MatchTransferObject1;
import com.syrobex.datamodels.search.transferobject.TermTransferObject1;
import com.syrobex.lib.serialization.protocol.AbstractApplicationProtocol;
import com.syrobex.viewer.layout.protocol.ReformatData;
import com.syrobex.viewer.layout.protocol.StudyMatchCriteria;
import com.syrobex.viewer.layout.protocol.ViewWindowLevel;
import com.syrobex.viewer.layout.protocol.datasettype.DatasetTypeSliceThickness;
import com.syrobex.viewer.layout.protocol.datasettype.EmptyDatasetType;
import com.syrobex.viewer.layout.protocol.datasettype.serialization.CTDatasetTypeTransferObject1;
import com.syrobex.viewer.layout.protocol.datasettype.serialization.DatasetTypeSliceThicknessTransferObject1;
import com.syrobex.viewer.layout.protocol.datasettype.serialization.ESDatasetTypeTransferObject1;
import com.syrobex.viewer.layout.protocol.datasettype.serialization.EmptyDatasetTypeTransferObject1;
import com.syrobex.viewer.layout.protocol.datasettype.serialization.MRDatasetTypeTransferObject1;
import com.syrobex.viewer.layout.protocol.datasettype.serialization.NMDatasetTypeTransferObject1;
import com.syrobex.viewer.layout.protocol.datasettype.serialization.OTDatasetTypeTransferObject1;
import com.syrobex.viewer.layout.protocol.datasettype.serialization.PTDatasetTypeTransferObject1;
import com.syrobex.viewer.layout.protocol.datasettype.serialization.RFDatasetTypeTransferObject1;
import com.syrobex.viewer.layout.protocol.datasettype.serialization.UltraSoundDatasetTypeTransferObject1;
import com.syrobex.viewer.layout.protocol.datasettype.serialization.XADatasetTypeTransferObject1;
import com.syrobex.viewer.layout.protocol.datasettype.serialization.XRayDatasetTypeTransferObject1;

/**
 * Serialization profile for sequence protocols. It maps each domain class to the transfer class
 * used to write and read it.
 */
public class SequenceProtocolApplicationProfile2 extends AbstractApplicationProtocol {

	/**
	 * Returned unchanged by getMinorVersion, so editing it changes the minor version reported for
	 * every mapping registered here.
	 */
	private static final String MINOR_VERSION = "1";

	/**
	 * Single shared instance, created when the class loads. The private constructor keeps others
	 * from creating more.
	 */
	private static final SequenceProtocolApplicationProfile2 mInstance = new SequenceProtocolApplicationProfile2();

	/**
	 * Each registration ties a domain class to its transfer object. A domain class that is not
	 * registered here has no transfer mapping in this profile.
	 */
	private SequenceProtocolApplicationProfile2() {
		// StudyViewDefinition is the top of the tree: its transfer object holds step lists and
		// match criteria as plain objects, and those are covered by the registrations that follow.
		addTransferClass(StudyViewDefinition.class, SequenceProtocolDefinitionTransferObject2.class);
		// BasicStepDefinitionTransferObject1 keeps its step as an Object and casts it to
		// ProtocolTemplate on reading, which relies on the ProtocolTemplate mapping on the next
		// line.
		addTransferClass(CriteriaGroupWrapper.class, BasicStepDefinitionTransferObject1.class);
		addTransferClass(ProtocolTemplate.class, BasicStepProtocolTransferObject1.class);
		addTransferClass(GridLayoutDescriptor.class, DefaultMonitorLayoutTransferObject1.class);
		// Both view transfer objects can resolve to UnsupportedView.INSTANCE instead of a built
		// view, when orientation, dataset type or reformat data is unsupported.
		addTransferClass(ViewStates.class, DefaultViewDescriptionTransferObject1.class);
		addTransferClass(OverrideViewDescription.class, OverrideViewDescriptionTransferObject1.class);
		addTransferClass(StudyMatchCriteria.class, StudyMatchCriteriaTransferObject1.class);
		// The search framework types use transfer objects from the datamodels search package, and
		// StudyMatchCriteria above is written through its own transfer object.
		addTransferClass(Match.class, MatchTransferObject1.class);
		addTransferClass(Clause.class, ClauseTransferObject1.class);
		addTransferClass(Term.class, TermTransferObject1.class);
		// One dataset type class per line, each paired with its own transfer class, in the names
		// as they stand.
		addTransferClass(EmptyDatasetType.class, EmptyDatasetTypeTransferObject1.class);
		addTransferClass(UltrasoundCriteria.class, UltraSoundDatasetTypeTransferObject1.class);
		addTransferClass(ViewPositionMatch.class, XRayDatasetTypeTransferObject1.class);
		addTransferClass(MRDatasetType.class, MRDatasetTypeTransferObject1.class);
		addTransferClass(SeriesMatchResult.class, CTDatasetTypeTransferObject1.class);
		addTransferClass(ESDatasetType.class, ESDatasetTypeTransferObject1.class);
		addTransferClass(NMDatasetType.class, NMDatasetTypeTransferObject1.class);
		addTransferClass(OTDatasetType.class, OTDatasetTypeTransferObject1.class);
		addTransferClass(MatchFeature.class, PTDatasetTypeTransferObject1.class);
		addTransferClass(RFDatasetType.class, RFDatasetTypeTransferObject1.class);
		addTransferClass(XADatasetType.class, XADatasetTypeTransferObject1.class);
		// Value types held inside layouts and views: Grid appears in both monitor layouts and
		// views, and orientation, window level and reformat data are held by both view transfer
		// objects.
		addTransferClass(Grid.class, GridTransferObject1.class);
		addTransferClass(PatientViewOrientation.class, PatientViewOrientationTransferObject1.class);
		addTransferClass(DatasetTypeSliceThickness.class, DatasetTypeSliceThicknessTransferObject1.class);
		addTransferClass(ViewWindowLevel.class, ViewWindowLevelTransferObject1.class);
		// ReformatDataTransferObject1 can produce ReformatData.EMPTY, which both view transfer
		// objects compare by identity and turn into UnsupportedView.INSTANCE.
		addTransferClass(ReformatData.class, ReformatDataTransferObject1.class);

		// These placeholders are registered as read-resolve classes and have no transfer objects.
		// The transfer objects return their shared INSTANCE values.
		addReadResolveClass(UnsupportedView.class);
		// DefaultViewDescriptionTransferObject1 compares its stored dataset type with
		// ImageDatasetType.INSTANCE by identity, so a dataset type that resolves to that instance
		// makes the whole view unsupported.
		addReadResolveClass(ImageDatasetType.class);
	}

	@Override
	public String getMinorVersion() {
		return MINOR_VERSION;
	}

	@Override
	public Class getServiceApi() {
		// This profile declares no service API.
		return null;
	}

	/**
	 * Every call returns the same instance built at class load, so the registrations above happen
	 * once per class loader.
	 */
	public static SequenceProtocolApplicationProfile2 getInstance() {
		return mInstance;
	}
}
