/*
 * Constant name strings for the text, arrow, ellipse, series text and spine labeling annotation
 * tools, plus a separate "Last Annotation Tool" name; the class holds no state or behaviour.
 */
package MelvaVo;

public final class AnnotationToolNames {

	public static final String LAST_ANNOTATION_TOOL= "Last Annotation Tool";
	
	public static final String TEXT_ANNOTATION_TOOL= "Text Annotation Tool";
	public static final String ARROW_ANNOTATION_TOOL= "Arrow Annotation Tool";
	public static final String ELLIPSE_ANNOTATION_TOOL= "Ellipse Annotation Tool";
	public static final String SERIES_TEXT_ANNOTATION_TOOL= "Series Text Annotation Tool";
	public static final String SPINE_LABELING_ANNOTATION_TOOL= "Spine Labeling Annotation Tool";
	
}
