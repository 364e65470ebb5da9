/*
 * Defines, as public constants, the coded concepts (code value, meaning, coding scheme and
 * optional scheme version) used for measurements, units, report headings, quality results and
 * mammography views, plus fixed lists that group related concepts. Each constant is obtained by
 * passing its strings through the private code helpers to CodeSequence.lookup, and one static
 * block passes extra code values to CodeSequence.registerAlias. All of this runs once, in textual
 * order, during the class's static initialization, which the JVM starts on first use of the class.
 * Because of that order, every list and alias call sits below the constants it names.
 */
package com.syrobex.datamodels.dicom;

import DataStructures.CollectionUtilities;

import java.util.List;

/**
 * Every member is static, so the class is only ever used for its constants and helpers. The extra
 * indentation on some fields shows which concept they belong under, but the code makes no link
 * between them.
 */
public class CodeSequences {
	
	/**
	 * The empty body is enough because invoking any static method forces the JVM to run the
	 * class's static initialization first if it has not yet run. A second call does nothing
	 * further, since that initialization happens only once per class loader.
	 */
	public static void initialize() {
		// The purpose of this method is to ensure static initializers
		// are run, so that the codes get loaded into the registry.
	}
	
	/* Coding Schemes */
	
	public static final String SRT = "SRT";
	/**
	 * Entries in this scheme are declared in two ways: some pass DCM_01 as the version and others
	 * use the three-argument code, which sends null instead. For example, Distance passes "01"
	 * while Height passes null.
	 */
	public static final String DCM = "DCM";
	/**
	 * Only the four-argument code calls that pair it with DCM reach CodeSequence.lookup with this
	 * version string.
	 */
	public static final String DCM_01 = "01";
	/**
	 * Every SNM3 entry, like every SRT entry, is declared through the three-argument code, so its
	 * version always reaches CodeSequence.lookup as null.
	 */
	public static final String SNM3 = "SNM3";
	/**
	 * Every UCUM entry here, including the unit-like StandardDeviations and NoUnits, passes
	 * UCUM_14 as its version.
	 */
	public static final String UCUM = "UCUM";
	public static final String UCUM_14 = "1.4";
	/**
	 * Every IMS entry passes IMS_10. These cover the concepts that have no UCUM, DCM, SRT or SNM3
	 * code here, such as pixel units and the blank view code.
	 */
	public static final String IMS = "IMS";
	public static final String IMS_10 = "1.0";
	
	/* Core codes */
	
	public static final CodeSequence Unknown = code ("unknown", "unknown", IMS, IMS_10);
	
	/* Measurements */
	
	public static final CodeSequence PrsMeasurementReport = code ("prs-measurements", "Proscan Measurement Report", IMS, IMS_10);
		/**
		 * The seven indented constants below are independent lookups. Their grouping under
		 * PrsMeasurementReport is visual only, so a caller that needs them together has to list
		 * them itself.
		 */
		public static final CodeSequence LinearMeasurement = code ("linear", "Linear Measurement", IMS, IMS_10);
		public static final CodeSequence EllipseRegionOfInterestMeasurement = code ("ellipse-roi", "Elliptical Region of Interest Measurement", IMS, IMS_10);
		public static final CodeSequence AngleMeasurement = code ("angle", "Angle Measurement", IMS, IMS_10);
		public static final CodeSequence OrthogonalMeasurement = code ("orthogonal", "Orthogonal Measurement", IMS, IMS_10);
		public static final CodeSequence FreehandRegionOfInterestMeasurement = code ("freehand-roi", "Freehand Region of Interest Measurement", IMS, IMS_10);
		public static final CodeSequence VolumeRegionOfInterestMeasurement = code ("voi", "Volume of Interest Measurement", IMS, IMS_10);
		public static final CodeSequence VolumeRegionOfInterestMeasurementSnapshot = code ("voi-snapshot", "Volume of Interest Measurement Snapshot", IMS, IMS_10);

	/**
	 * This is a separate concept from AngleMeasurement: the value is "iv-angle" rather than
	 * "angle", so the two reach lookup with different value strings under the same scheme and
	 * version.
	 */
	public static final CodeSequence Angle = code ("iv-angle", "Angle", IMS, IMS_10);

	/**
	 * The pixel-based units use the IMS scheme, while the physical units below use UCUM. A
	 * measurement in pixels and one in millimetres therefore carry different scheme designators.
	 */
	public static final CodeSequence PIXELS = code ("pixels", "Pixels", IMS, IMS_10);
	public static final CodeSequence PIXELS2 = code ("pixels2", "Square Pixels", IMS, IMS_10);
	
	public static final CodeSequence CM = code ("cm", "centimeter", UCUM, UCUM_14);
	public static final CodeSequence MM = code ("mm", "millimeter", UCUM, UCUM_14);
	public static final CodeSequence UM = code ("um", "micrometer", UCUM, UCUM_14);
	/**
	 * This list must stay below CM, MM and UM, because a static initializer that names a field by
	 * simple name before its declaration is rejected as an illegal forward reference. The raw List
	 * type hands callers Object elements, which they must cast to CodeSequence. Elements keep the
	 * array order: centimeter, millimeter, micrometer.
	 */
	public static final List UNITS_OF_LINEAR_MEASUREMENT = CollectionUtilities.finalList(new CodeSequence[] {CM, MM, UM});
	
	public static final CodeSequence CM2 = code ("cm2", "Square centimeter", UCUM, UCUM_14);
	public static final CodeSequence MM2 = code ("mm2", "Square millimeter", UCUM, UCUM_14);
	public static final CodeSequence UM2 = code ("um2", "Square micrometer", UCUM, UCUM_14);
	/**
	 * The area units follow the same ordering rule and run parallel to the linear list: square
	 * centimeter, square millimeter, square micrometer.
	 */
	public static final List UNITS_OF_AREA_MEASUREMENT = CollectionUtilities.finalList(new CodeSequence[] {CM2, MM2, UM2});
	
	public static final CodeSequence DM3 = code ("dm3", "Cubic decimeter", UCUM, UCUM_14);
	public static final CodeSequence CM3 = code ("cm3", "Cubic centimeter", UCUM, UCUM_14);
	public static final CodeSequence MM3 = code ("mm3", "Cubic millimeter", UCUM, UCUM_14);
	public static final CodeSequence UM3 = code ("um3", "Cubic micrometer", UCUM, UCUM_14);
	/**
	 * This list has four entries, one more than the linear and area lists, because DM3 leads it
	 * with no linear or area counterpart. The order is DM3, CM3, MM3, UM3.
	 */
	public static final List UNITS_OF_VOLUME_MEASURMENT = CollectionUtilities.finalList(new CodeSequence[] {DM3, CM3, MM3, UM3});

	/**
	 * The degree unit is declared alone and appears in none of the unit lists, so code that
	 * iterates those lists will not find it.
	 */
	public static final CodeSequence DEG = code ("deg", "Degrees", UCUM, UCUM_14);

	/**
	 * The parent length concept uses SRT, while the fifteen indented entries below mix the DCM,
	 * SNM3 and SRT schemes.
	 */
	public static final CodeSequence Length = code ("G-A22A", "Length", SRT);
		public static final CodeSequence PathLength = code ("121211", "Path Length", DCM, DCM_01);
		public static final CodeSequence Distance = code ("121206", "Distance", DCM, DCM_01);
		public static final CodeSequence Width = code ("G-A220", "Width", SNM3);
		public static final CodeSequence Depth = code ("G-D785", "Depth", SRT);
		public static final CodeSequence Diameter = code ("M-02550","Diameter", SNM3); 
		public static final CodeSequence LongAxis = code ("G-A185", "Long Axis", SNM3);
		public static final CodeSequence ShortAxis = code ("G-A186", "Short Axis", SNM3);
		public static final CodeSequence MajorAxis = code ("G-A193", "Major Axis", SRT);
		public static final CodeSequence MinorAxis = code ("G-A194", "Minor Axis", SRT);
		public static final CodeSequence PerpendicularAxis = code ("G-A195", "Perpendicular Axis", SRT);
		public static final CodeSequence Radius = code ("G-A196", "Radius", SNM3);
		public static final CodeSequence Perimeter = code ("G-A197", "Perimeter", SRT);
		public static final CodeSequence Circumference = code ("M-02560", "Circumference", SNM3);
		public static final CodeSequence DiameterOfCircumscribedCircle = code ("G-A198", "Diameter of circumscribed circle", SRT);
		/**
		 * Unlike PathLength and Distance, this DCM entry uses the three-argument form, so its
		 * version reaches lookup as null rather than "01".
		 */
		public static final CodeSequence Height = code ("121207", "Height", DCM);
	/**
	 * This list holds sixteen entries: Length followed by the fifteen constants indented under it,
	 * in declaration order. As with the unit lists, it must stay below every field it names.
	 */
	public static final List LINEAR_MEASUREMENTS = CollectionUtilities.finalList(new CodeSequence[] {
			Length, PathLength, Distance, Width, Depth, Diameter, LongAxis, ShortAxis, MajorAxis, MinorAxis,
			PerpendicularAxis, Radius, Perimeter, Circumference, DiameterOfCircumscribedCircle, Height});

	public static final CodeSequence Area = code ("G-A166", "Area", SNM3);
		public static final CodeSequence AreaOfDefinedRegion = code ("G-A16A", "Area of Defined Region", SRT);
	/**
	 * This list holds the parent Area concept and its single indented child, in that order.
	 */
	public static final List AREA_MEASUREMENTS = CollectionUtilities.finalList(new CodeSequence[] {Area, AreaOfDefinedRegion});

	public static final CodeSequence Volume = code ("G-D705", "Volume", SNM3);
		public static final CodeSequence VolumeFromSingleRegion = code ("121216", "Volume estimated from single 2D region", DCM, DCM_01);
		public static final CodeSequence VolumeFromTwoRegions = code ("121218", "Volume estimated from two non-coplanar 2D regions", DCM, DCM_01);
		public static final CodeSequence VolumeFromThreeRegions = code ("121217", "Volume estimated from three or more non-coplanar 2D regions", DCM, DCM_01);
		public static final CodeSequence VolumeOfSphere = code ("121222", "Volume of sphere", DCM, DCM_01);
		public static final CodeSequence VolumeOfEllipsoid = code ("121221", "Volume of ellipsoid", DCM, DCM_01);
		public static final CodeSequence VolumeOfCircumscribedSphere = code ("121220", "Volume of circumscribed sphere", DCM, DCM_01);
		public static final CodeSequence VolumeOf3DRegion = code ("121219", "Volume of bounding three dimensional region", DCM, DCM_01);
	/**
	 * This list holds eight entries: the SNM3 Volume concept first, then its seven DCM children in
	 * declaration order.
	 */
	public static final List VOLUME_MEASUREMENTS = CollectionUtilities.finalList(new CodeSequence[] {
			Volume, VolumeFromSingleRegion, VolumeFromTwoRegions, VolumeFromThreeRegions, VolumeOfSphere, VolumeOfEllipsoid,
			VolumeOfCircumscribedSphere, VolumeOf3DRegion});

	/**
	 * The statistical and outline concepts from here down to StandardDeviation are standalone
	 * constants that no list in this class contains.
	 */
	public static final CodeSequence Min = code ("R-404FB", "Min", SRT);
	public static final CodeSequence Max = code ("G-A437", "Max", SRT);
	public static final CodeSequence Mean = code ("R-00317", "Mean", SRT);
	public static final CodeSequence Path = code ("121055", "Path", DCM, DCM_01);
	public static final CodeSequence PathVertex = code ("121230", "Path Vertex", DCM, DCM_01);
	public static final CodeSequence AreaOutline = code ("121056", "Area Outline", DCM, DCM_01);
	public static final CodeSequence PerimiterOutline = code ("121057", "Perimiter Outline", DCM, DCM_01);
	public static final CodeSequence SourceOfMeasurement = code ("121112", "Source of Measurement", DCM, DCM_01);
	/**
	 * This is a UCUM unit code with the value "{sd}". It is distinct from StandardDeviation below,
	 * which is a DCM concept, so the two differ in value, scheme and version.
	 */
	public static final CodeSequence StandardDeviations = code ("{sd}", "Standard Deviations", UCUM, UCUM_14);
	/**
	 * Its UCUM value is the string "1", so it is looked up like any other unit code rather than
	 * being represented by a missing unit.
	 */
	public static final CodeSequence NoUnits = code ("1", "No Units", UCUM, UCUM_14);
	public static final CodeSequence StandardDeviation = code ("113061", "Standard Deviation", DCM, DCM_01);

	/* Secondary Capture headings */
	
	public static final CodeSequence Findings = code ("121070", "Findings", DCM, DCM_01);
		public static final CodeSequence Finding = code ("121071", "Finding", DCM, DCM_01);
	public static final CodeSequence TrackingIdentifier = code ("112039", "Tracking Identifier", DCM, DCM_01);

	public static final CodeSequence LesionIdentifier = code ("121151", "Lesion Identifier", DCM, DCM_01);

	/**
	 * Like most DCM entries from here on, this uses the three-argument form, so its version is
	 * null.
	 */
	public static final CodeSequence ImageQualityRating = code("111029", "Image Quality Rating", DCM);
	
	public static final CodeSequence QualityAssessment = code("111050", "Quality Assessment", DCM);
		/**
		 * The indentation nests these under QualityAssessment, and the three entries after
		 * QualityFinding one level deeper, but the code links none of them.
		 */
		public static final CodeSequence QualityControlStandard = code("111051", "Quality ControlStandard", DCM);
		public static final CodeSequence QualityFinding = code("111052", "Quality Finding", DCM);
			public static final CodeSequence Unusuable = code("111235", "Unusable", DCM);
			public static final CodeSequence UsableNoQCS = code("111236", "Usable, does not meet the quality control standard", DCM);
			public static final CodeSequence UsableQCS = code("111237", "Usuable, meets the quality control standard", DCM);
	
	/**
	 * This list holds only the three result codes indented under QualityFinding, not
	 * QualityFinding or QualityAssessment themselves. The order is Unusuable, UsableNoQCS,
	 * UsableQCS.
	 */
	public static final List TypesOfImageQualityAssessment = CollectionUtilities.finalList(new CodeSequence[] {Unusuable, UsableNoQCS, UsableQCS});
		public static final CodeSequence ViewAndLateralityMarkersIsMissing = code("111177 ", "View and Laterality Markers is Missing ", DCM);
	/**
	 * This is a single-element list holding only the constant declared just above it.
	 */
	public static final List MammographyImageQualityFinding = CollectionUtilities.finalList(new CodeSequence[] {ViewAndLateralityMarkersIsMissing});
					
	/**
	 * The image attribute concepts from here through PositionerSecondaryAngle are standalone
	 * constants that no list in this class contains.
	 */
	public static final CodeSequence ImageLaterality = code("111027", "Image Laterality", DCM);
	public static final CodeSequence ImageView = code("111031", "Image View", DCM);
	public static final CodeSequence ImageViewModifier = code("111032", "Image View Modifier", DCM);
	public static final CodeSequence PatientOrientationRow = code("111044", "Patient Orientation Row", DCM);
	public static final CodeSequence PatientOrientationColumn = code("111043", "Patient Orientation Column", DCM);
	public static final CodeSequence StudyDate = code ("111060", "Study Date", DCM);
	public static final CodeSequence StudyTime = code ("111061", "Study Time", DCM);
	public static final CodeSequence ContentDate = code ("111018", "Content Date", DCM);
	public static final CodeSequence ContentTime = code ("111019", "Content Time", DCM);
	public static final CodeSequence HorizontalPixelSpacing = code ("111026", "Horizontal Pixel Spacing", DCM);
	public static final CodeSequence VerticalPixelSpacing = code ("111066", "Vertical Pixel Spacing", DCM);
	public static final CodeSequence PositionerPrimaryAngle = code ("112011", "Positioner Primary Angle", DCM);
	public static final CodeSequence PositionerSecondaryAngle = code ("112012", "Positioner Secondary Angle", DCM);
	
	/**
	 * Prints LongAxis2 through its toString to System.err. LongAxis2 is declared further down, yet
	 * it is already assigned here, because static initialization of the class completes before
	 * main starts.
	 */
	public static void main(String[] args) {
		System.err.println(LongAxis2);
	}
	/**
	 * The algorithm identification concepts and the report, impression and feature concepts after
	 * them are standalone DCM constants with null versions.
	 */
	public static final CodeSequence AlgorithmName = code ("111001", "Algorithm Name", DCM);
	public static final CodeSequence AlgorithmVersion = code ("111003", "Algorithm Version", DCM);
	public static final CodeSequence AlgorithmParameters = code ("111002", "Algorithm Parameters", DCM);
	public static final CodeSequence AssessmentCategory = code("111005", "Assessment Category", DCM);
	public static final CodeSequence DifferentialDiagnosisImpression = code("111023", "Differential Diagnosis Impression", DCM);
	public static final CodeSequence ImpressionDescription = code("111033", "Impression Description", DCM);
	public static final CodeSequence RecommendedFollowup = code("111053", "Recommended Follow-up", DCM);
	public static final CodeSequence RecommendedFollowupInterval = code("111055", "Recommended Follow-up Interval", DCM);
	public static final CodeSequence RecommendedFollowupDate = code("111054", "Recommended Follow-up Date", DCM);
	public static final CodeSequence CertaintyOfImpression = code("111013", "Certainty of impression", DCM);
	public static final CodeSequence IndividualImpressionRecommendation = code("111034", "Individual Impression/ Recommendation", DCM);
	public static final CodeSequence RenderingIntent = code("111056", "Rendering Intent", DCM);
	public static final CodeSequence CompositeFeature = code("111015", "Composite Feature", DCM);
	public static final CodeSequence CompositeType = code("111016", "Composite type", DCM);
	public static final CodeSequence ScopeOfFeature = code("111057", "Scope of Feature", DCM);
	public static final CodeSequence CertaintyOfFeature = code("111011", "Certainty of Feature", DCM);
	public static final CodeSequence ProbabilityOfCancer = code("111047", "Probability of cancer", DCM);
	public static final CodeSequence Pathology = code("111042", "Pathology", DCM);
	public static final CodeSequence QualitativeDifference = code("111049", "Qualitative Difference", DCM);
	public static final CodeSequence DescriptionOfChange = code("111021", "Description of Change", DCM);
	public static final CodeSequence QuandrantLocation = code("111048", "Quandrant location", DCM);
	public static final CodeSequence ClockfaceOrRegion = code("111014", "Clockface or region", DCM);
	/**
	 * This has the same meaning text as Depth but a different value and scheme (111020 under DCM,
	 * versus G-D785 under SRT). The two are therefore separate lookups, and Depth2 is not in
	 * LINEAR_MEASUREMENTS.
	 */
	public static final CodeSequence Depth2 = code("111020", "Depth", DCM);
	public static final CodeSequence LesionDensity = code("111035", "Lesion Density", DCM);
	/**
	 * This is the only SNM3 code among the mostly DCM feature concepts around it, so its version
	 * is null like every SNM3 entry.
	 */
	public static final CodeSequence Shape = code ("M-020F9", "Shape", SNM3);
	public static final CodeSequence Margins = code("111037", "Margins", DCM);  
	public static final CodeSequence CalcificationType = code("111009", "Calcification Type", DCM);  
	public static final CodeSequence CalcificationDistribution = code("111008", "Calcification Distribution", DCM);
	public static final CodeSequence NumberOfCalcifications = code("111038", "Number of calcifications", DCM);
	public static final CodeSequence Derivation = code("121401", "Derivation", DCM);
	public static final CodeSequence CalculationDescription = code("112034", "Calculation Description", DCM);
	public static final CodeSequence Center = code("111010", "Center", DCM);
	public static final CodeSequence Outline = code("111041", "Outline", DCM);
	public static final CodeSequence ProcessingAndFindingsSummary = code("111017", "Processing and Findings Summary", DCM);
	public static final CodeSequence SingleImageFinding = code("111059", "Single Image Finding", DCM);
	public static final CodeSequence CadOperatingPoint = code("111071", "CAD Operating Point", DCM);
	public static final CodeSequence MaximumCadOperatingPoint = code ("111072","Maximum CAD Operating Point", DCM);
	public static final CodeSequence RecommendedCadOperatingPoint = code ("111092", "Recommended CAD Operating Point", DCM);
	public static final CodeSequence CadOperatingPointTable = code ("111093", "CAD Operating Point Table", DCM);
	public static final CodeSequence CadOperatingPointDescription = code("111081", "CAD Operating Point Description", DCM);
	public static final CodeSequence XConcept = code("122698", "X-Concept", DCM);
	public static final CodeSequence YConcept = code("122699", "Y-Concept", DCM);

	public static final CodeSequence CertaintyOfFinding = code ("111012", "Certainty of Finding", DCM);
	public static final CodeSequence NippleCharacteristic = code ("111297", "Nipple Characteristic", DCM);
	public static final CodeSequence ImageRegion = code ("111030", "Image Region", DCM);
	
	/* Mammography-specific headings */

	public static final CodeSequence BreastComposition = code ("F-01710", "Breast Composition", SRT);  
		/**
		 * This is indented under BreastComposition as a child, yet it uses the DCM scheme while
		 * its parent uses SRT.
		 */
		public static final CodeSequence PercentGlandularTissue = code ("111046", "Percent Glandular Tissue", DCM);

	public static final CodeSequence BreastOutline = code("111007", "Breast Outline Including Pectoral Muscle Tissue", DCM);
	public static final CodeSequence PectoralMuscleOutline = code("111045", "Pectoral Muscle Outline", DCM);

	public static final CodeSequence ObjectType = code("111039","Object type", DCM);
	public static final CodeSequence SelectedRegionDescription = code("111058", "Selected Region Description", DCM);
	public static final CodeSequence SuccessfulDetections = code("111063", "Successful Detections", DCM);
	public static final CodeSequence FailedDetections = code("111025", "Failed Detections", DCM);
	public static final CodeSequence DetectionPerformed = code("111022", "Detection Performed", DCM);
	public static final CodeSequence SuccessfulAnalyses = code("111062", "Successful Analyses", DCM);
	public static final CodeSequence FailedAnalyses = code("111024","Failed Analyses", DCM);
	public static final CodeSequence AnalysisPerformed = code("111004", "Analysis Performed", DCM);

	public static final CodeSequence SeriesInstanceUID = code("112002", "Series Instance UID", DCM);
	
	public static final CodeSequence DifferenceInSize = code("F-017B1", "Difference in size", SRT);
	public static final CodeSequence DifferenceInOpacity = code("F-017B2", "Difference in opacity", SRT);
	public static final CodeSequence DifferenceInLocation = code("F-017B3", "Difference in location", SRT);
	public static final CodeSequence DifferenceInSpatialProximity = code("F-017B4", "Difference in spatial proximity", SRT);
	public static final CodeSequence DifferenceInNumberOfCalcifications = code("F-017B5", "Difference in number of calcifications", SRT);
	/**
	 * This list holds the five SRT difference concepts declared just above it, in declaration
	 * order.
	 */
	public static final List QUANTITATIVE_DIFFERENCES = CollectionUtilities.finalList(new CodeSequence[] {
			DifferenceInSize, DifferenceInOpacity, DifferenceInLocation, DifferenceInSpatialProximity,
			DifferenceInNumberOfCalcifications});

	/**
	 * "final static" is the same as "static final"; the modifier order has no effect.
	 */
	public final static CodeSequence CavityAsPercentOfVolume = code("112017", "Cavity extent as percent of volume", DCM);
	public final static CodeSequence CalcificationAsPercentOfSurface = code("112018", "Calcification extent as percent of surface", DCM);
	public final static CodeSequence CalcificationAsPercentOfVolume = code("112019", "Calcification extent as percent of volume", DCM);
	public final static CodeSequence CalciumScore = code("112058", "Calcium score", DCM);
	public final static CodeSequence BreastTissueDensity = code("112191", "Breast tissue density", DCM);
	public final static CodeSequence VolumeOfParenchymalTissue = code("112192", "Volume of parenchymal tissue", DCM);
	public final static CodeSequence VolumeOfBreast = code("112193", "Volume of breast", DCM);
	public final static CodeSequence MassOfParenchymalTissue = code("112194", "Mass of parenchymal tissue", DCM);
	public final static CodeSequence MassOfBreast = code("112195", "Mass of breast", DCM);
	public final static CodeSequence AreaOfVascularCalcification = code("112196", "Area of Vascular Calcification", DCM);
	public final static CodeSequence VolumeOfVascularCalcification = code("112197", "Volume of Vascular Calcification", DCM);
	public final static CodeSequence PercentageOfVascularCalcification = code("112198", "Percentage of Vascular Calcification", DCM);
	public final static CodeSequence MassOfVascularCalcification = code ("112199", "Mass of Vascular Calcification", DCM);
	
	/**
	 * This list holds the thirteen DCM calculated-value concepts declared above it, in declaration
	 * order. Like every list here, it must stay below all the fields it names.
	 */
	public static final List CALCULATED_VALUES = CollectionUtilities.finalList(new CodeSequence[] {
			CavityAsPercentOfVolume, CalcificationAsPercentOfSurface, CalcificationAsPercentOfVolume,
			CalciumScore, BreastTissueDensity, VolumeOfParenchymalTissue, VolumeOfBreast, MassOfParenchymalTissue,
			MassOfBreast, AreaOfVascularCalcification, VolumeOfVascularCalcification,
			PercentageOfVascularCalcification, MassOfVascularCalcification});

	public static final CodeSequence OutlineOfLobulations = code("113661", "Outline of lobulations", DCM);
	public static final CodeSequence InnerLimitsOfFuzzyMargin = code("113662", "Inner limits of fuzzy margin", DCM);
	public static final CodeSequence OuterLimitsOfFuzzyMargin = code("113663", "Outer limits of fuzzy margin", DCM);
	public static final CodeSequence OutlineOfSpiculations = code("113664", "Outline of spiculations", DCM);
	public static final CodeSequence LinearSpiculation = code("113665", "Linear spiculation", DCM);
	public static final CodeSequence PixelatedSpiculations = code("113666", "Pixelated spiculations", DCM);
	
	/**
	 * This shares the value G-A185 with LongAxis but passes SRT instead of SNM3, and its meaning
	 * uses a lowercase "axis". It is a separate lookup call; ShortAxis2 mirrors ShortAxis in the
	 * same way.
	 */
	public static final CodeSequence LongAxis2 = code("G-A185", "Long axis", SRT);
	public static final CodeSequence ShortAxis2 = code("G-A186", "Short axis", SRT);

	public static final CodeSequence OrthogonalLocationArc = code("113669", "Orthogonal location arc", DCM);
	public static final CodeSequence OrthogonalLocationArcInnerMargin = code("113670", "Orthogonal location arc inner margin", DCM);
	public static final CodeSequence OrthogonalLocationArcOuterMargin = code("113671", "Orthogonal location arc outer margin", DCM);
	
	/**
	 * This list holds eleven entries in declaration order. It includes LongAxis2 and ShortAxis2,
	 * not the SNM3 LongAxis and ShortAxis used in LINEAR_MEASUREMENTS.
	 */
	public static final List GEOMETRY_SECONDARY_GRAPHICS = CollectionUtilities.finalList(new CodeSequence[] {
			OutlineOfLobulations, InnerLimitsOfFuzzyMargin, OuterLimitsOfFuzzyMargin, OutlineOfSpiculations,
			LinearSpiculation, PixelatedSpiculations, LongAxis2, ShortAxis2, OrthogonalLocationArc,
			OrthogonalLocationArcInnerMargin, OrthogonalLocationArcOuterMargin});
	
	/* Calcifcation */ 

	public static final CodeSequence IndividualCalcification = code("F-01776", "Individual Calcification", SRT);
	public static final CodeSequence CalcificationCluster = code("F-01775", "Calcification Cluster", SRT);
	/**
	 * The report container, library and summary concepts here are standalone DCM constants, unlike
	 * the two SRT calcification codes just above them.
	 */
	public static final CodeSequence MammographyCadReport = code("111036", "Mammography CAD Report", DCM);
	public static final CodeSequence ImageLibrary = code("111028", "Image Library", DCM);
	public static final CodeSequence SummaryOfDetections = code("111064", "Summary of Detections", DCM);
	public static final CodeSequence SummaryOfAnalyses = code("111065", "Summary of Analyses", DCM);

	/**
	 * The language and observer-context concepts through DeviceObserverPhysicalLocation all use
	 * DCM with a null version, and no list in this class groups them.
	 */
	public static final CodeSequence LanguageOfContentItem = code("121049","Language of Content Item and Descendants", DCM);
	public static final CodeSequence CountryOfLanguage = code("121046", "Country of Language", DCM);
	public static final CodeSequence OriginalSource = code("111040", "Original Source", DCM);
	public static final CodeSequence ObserverType = code("121005", "Observer Type", DCM);
	public static final CodeSequence PersonObserverName = code("121008", "Person Observer Name", DCM);
	public static final CodeSequence OrganizationName = code("121009", "Person Observer's Organization Name", DCM);
	public static final CodeSequence ObserverOrganizationalRole = code("121010", "Person Observer's Role in the Organization", DCM);
	public static final CodeSequence ObserverProcedureRole = code("121011", "Person Observer's Role in this procedure", DCM);
	public static final CodeSequence DeviceObserverUid = code("121012", "Device Observer UID", DCM);
	public static final CodeSequence DeviceObserverName = code("121013", "Device Observer Name", DCM);
	public static final CodeSequence DeviceObserverManufacturer = code("121014", "Device Observer Manufacturer", DCM);
	public static final CodeSequence DeviceObserverModelName = code("121015", "Device Observer Model Name", DCM);
	public static final CodeSequence DeviceObserverSerialNumber = code("121016", "Device Observer Serial Number", DCM);
	public static final CodeSequence DeviceObserverPhysicalLocation = code("121017", "Device Observer Physical Location during observation", DCM);

	public static final CodeSequence Breast = code("T-04000", "Breast", SNM3);

	/**
	 * These two view entries have no SNM3 or SRT code, so they use IMS with version IMS_10, and
	 * each value doubles as its own meaning for BTO.
	 */
	public static final CodeSequence BLANK_VIEW_CODE = code("blank", "blank", IMS, IMS_10);
	public static final CodeSequence BTO = code("BTO", "BTO", IMS, IMS_10);
	/**
	 * The view codes below mix the SNM3 and SRT schemes. XCCL, XCCM, RI, RS, NP, IMF and AX use
	 * SRT, and the rest use SNM3.
	 */
	public static final CodeSequence ML = code("R-10224", "medio-lateral", SNM3);
	public static final CodeSequence MLO = code("R-10226", "medio-lateral oblique", SNM3);
	public static final CodeSequence LM = code("R-10228", "latero-medial", SNM3);
	public static final CodeSequence LMO = code("R-10230", "latero-medial oblique", SNM3);
	public static final CodeSequence CC = code("R-10242", "cranio-caudal", SNM3);
	public static final CodeSequence FB = code("R-10244", "caudo-cranial", SNM3);
	public static final CodeSequence SIO = code("R-102D0", "superolateral to inferomedial oblique", SNM3);
	public static final CodeSequence XCC = code("R-102CF", "exaggerated cranio-caudal", SNM3);
	public static final CodeSequence XCCL = code("R-1024A", "cranio-caudal exaggerated laterally", SRT);
	public static final CodeSequence XCCM = code("R-1024B", "cranio-caudal exaggerated medially", SRT); 
	static {
		alias (XCCL, "Y-X1770");
		alias (XCCM, "Y-X1771");
	}
	public static final CodeSequence CV = code("R-102D2", "Cleavage", SNM3);
	public static final CodeSequence AT = code("R-102D1", "Axillary Tail", SNM3);
	public static final CodeSequence RL = code("R-102D3", "Rolled Lateral", SNM3);
	public static final CodeSequence RM= code("R-102D4", "Rolled Medial", SNM3);
	public static final CodeSequence RI = code("R-102CA", "Rolled Inferior", SRT);
	public static final CodeSequence RS = code("R-102C9", "Rolled Superior", SRT);
	public static final CodeSequence ID = code("R-102D5", "Implant Displaced", SNM3);
	public static final CodeSequence M = code("R-102D6", "Magnification", SNM3);
	public static final CodeSequence S = code("R-102D7", "Spot Compression", SNM3);
	public static final CodeSequence TAN = code("R-102C2", "Tangential", SNM3);
	public static final CodeSequence NP = code("R-40AB3", "Nipple in profile", SRT);
	public static final CodeSequence IMF = code("R-40ABE", "Infra-mammary fold", SRT);
	public static final CodeSequence AX = code("R-40AB2", "Axillary tissue", SRT);

	/**
	 * The two distance concepts are DCM entries with null versions, and they are not members of
	 * LINEAR_MEASUREMENTS.
	 */
	public static final CodeSequence DistanceFromNipple = code("121242", "Distance from nipple", DCM);
	public static final CodeSequence DistanceFromChestWall = code("121244", "Distance from chest wall", DCM);

	/* Quality Control Codes */
	
	public static final CodeSequence Succeeded = code("111222", "Succeeded", DCM);
	/**
	 * These four status concepts have no list of their own, so code that checks a status compares
	 * against the constants directly.
	 */
	public static final CodeSequence PartiallySucceeded = code("111223", "Partially Succeeded", DCM);
	public static final CodeSequence Failed = code("111224", "Failed", DCM);
	public static final CodeSequence NotAttempted = code("111225", "Not Attempted", DCM);
	public static final CodeSequence BreastGeometry = code("111100", "Breast Geometry", DCM);
	public static final CodeSequence Nipple = code("T-04100", "Nipple", SNM3);
	
	/* Assessments */
	
	public static final CodeSequence BreastDensity = code("F-01796", "Mammography breast density", SRT);
	
	/**
	 * The selected-region and mass concepts are standalone DCM constants with null versions.
	 */
	public static final CodeSequence SelectedRegion = code("111099", "Selected region", DCM);
	public static final CodeSequence MassWithCalcifications = code("111459", "Mass with calcifications", DCM);
									
	/* Key Image selection */
	
	public static final CodeSequence PresentationRequired = code("111150", "Presentation Required: Rendering device is expected to present", DCM);
	/**
	 * The three presentation concepts are standalone DCM constants, and no list in this class
	 * groups them.
	 */
	public static final CodeSequence PresentationOptional = code("111151", "Presentation Optional: Rendering device may present", DCM);
	public static final CodeSequence NotForPresentation = code("111152", "Not for Presentation: Rendering device expected no to present", DCM);
										 	
	/**
	 * This form is used by every SRT and SNM3 entry and by some DCM entries. It forwards null as
	 * the version, so no field declaration passes an explicit null.
	 */
	private static CodeSequence code(String value, String meaning, String scheme) {
		return code (value, meaning, scheme, null);
	}

	/**
	 * Every constant in this class passes through this method, so each field holds whatever
	 * CodeSequence.lookup returns for its four arguments, which are forwarded unchanged. The call
	 * runs during static initialization, so a failure thrown from lookup would surface as a
	 * failure to initialize the class.
	 */
	private static CodeSequence code(String value, String meaning, String scheme, String version) {
		return CodeSequence.lookup (value, meaning, scheme, version);
	}

	/**
	 * This is called only from the static block, after the target constant has been assigned. It
	 * forwards the existing constant and the extra code value unchanged to
	 * CodeSequence.registerAlias.
	 */
	private static void alias(CodeSequence sequence, String aliasValue) {
		CodeSequence.registerAlias(sequence, aliasValue);
	}
}
