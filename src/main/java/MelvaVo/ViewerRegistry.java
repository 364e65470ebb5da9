package MelvaVo;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide singleton. Each registration is stored twice: once under its name for reader lookup
 * and once under its class for handler lookup.
 */
public class ViewerRegistry {
	private static final ViewerRegistry INSTANCE;
	private final Map pluginsByName = Collections.synchronizedMap(new HashMap());
	private final Map pluginsByClass = Collections.synchronizedMap(new HashMap());

	private ViewerRegistry() {
	}

	static {
		// INSTANCE must be assigned before the register calls, because register reads it through
		// getInstance(). Moving it later would throw NullPointerException.
		INSTANCE = new ViewerRegistry();
		register(LinearMeasurementTool.class, LinearMeasurementCodec.createDescriptor());
		register(OrthogonalMeasurementTool.class, OrthogonalMeasurementToolFactory.descriptor());
		register(ArrowAnnotation.class, ArrowAnnotationHandler.createRegistration());
		register(ArrowTextAnnotation.class, ArrowTextAnnotationHandler.createType());
		register(EllipticalAnnotation.class, EllipseAnnotationCodec.getDescriptor());
		register(EllipseMeasurementTool.class, EllipseMeasurementToolHandler.createDescriptor());
		register(CobbAngleTool.class, CobbAngleToolProvider.getFactory());
		register(SimpleAngleMeasurementTool.class, SimpleAngleMeasurementCodec.createDescriptor());
		register(TextAnnotation.class, TextAnnotationDicomCodec.createTypeDescriptor());
		register(SeriesTextAnnotation.class, SeriesTextAnnotationHandler.createFactory());
		register(FreehandRoiMeasurement.class, PolygonalMeasurementTool.getDescriptor());
		register(VolumeSnapshotTool.class, VolumeOfInterestFactory.createDescriptor());
		register(ReferenceLine.class, AxialSpineAnnotation.factory());
		register(SpineLabelAnnotation.class, SpineLabelAnnotationSerializer.createDescriptor());
		register(LabelRecord.class, SpineLabelAnnotationHandler.createFactory());
	}

	/**
	 * Lookup the {@link ReaderFactory} that is registered for the given format
	 * @param format the format of the data set from which to load data
	 * @return the concrete instance of the {@link ReaderFactory} or null if none is registered
	 */
	public ReaderFactory getReaderFactory(final String format) {
		if (!pluginsByName.containsKey(format)) {
			return null;
		}

		final PluginRegistration registration = (PluginRegistration) pluginsByName.get(format);
		return registration.getReaderFactory();
	}

	/**
	 * Lookup the {@link DataHandler} that is registered for the given annotation type
	 * @param type the annotation type for which the data handler is required
	 * @return the concrete instance of the {@link DataHandler} or null if none is registered
	 */
	public DataHandler getResultHandler(final Class type) {
		// The lookup matches the exact class only. A subclass of a registered type gets null.
		final PluginRegistration registration = (PluginRegistration) pluginsByClass.get(type);
		if (registration == null) {
			return null;
		}

		return registration.getResultHandler();
	}

	/**
	 * Obtain a reference to the only instance of self
	 * @return a reference to the only instance of self
	 */
	public static ViewerRegistry getInstance() {
		return INSTANCE;
	}

	/**
	 * Register a plugin for usage in the viewer mainFrame
	 * @param type the type for both annotation tags and lookup purposes
	 * @param registry the handlers to be registered for the given type
	 */
	public static void register(final Class type, final PluginRegistration registry) {
		// A later registration with the same name or class replaces the earlier one in that map
		// only. The two maps can then point to different registrations.
		final ViewerRegistry viewerRegistry = getInstance();
		viewerRegistry.pluginsByName.put(registry.getName(), registry);
		viewerRegistry.pluginsByClass.put(type, registry);
	}
}
