/*
 * Maps an advanced visualization reslice or render onto one DICOM object. Most values are strings
 * in a private block, reached through getString and setString by the group fixed at construction
 * plus each entry's element and block name. The frame of reference, SOP instance and study UIDs
 * are read or set as standard attributes, whatever the group. Vectors and the transfer function
 * are flattened into delimited text and parsed back by getVector and getTransferFunction. The
 * presentation bin is a private sequence written together with its size, while the string and
 * vector getters give null or a default when their element is absent.
 */
package MelvaVo;

import com.fovia.hdrcsrv.COLORED_POINT;
import com.fovia.hdrcsrv.RENDER_RANGE_PARAMS;
import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;
import com.syrobex.datamodels.dicom.DicomAttribute;
import com.syrobex.lib.dicomtools.JdtUtil;
import com.syrobex.lib.imaging.ImageId;
import com.syrobex.lib.dicomtools.PrivateElement;
import com.syrobex.lib.dicomtools.PrivateElementEntry;
import com.syrobex.lib.imaging.transform.Coordinate4D;
import com.syrobex.volumerendering.lib.client.View3DTransferFunction;
import com.syrobex.volumerendering.lib.client.VolumeRenderParameters;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Reads and writes the advanced visualization private block (PrivateElement's IMS_IV_ADVANCED_VISUALIZATION_* tags)
 * of a presentation state, in the block's group or in the group given.
 */
public class AdvancedVisualizationBlock
{
	private final DicomObject object;
	private final int group;

	public AdvancedVisualizationBlock(DicomObject object)
	{
		// Uses the default group; the two-argument form reads a block placed in another group.
		this(object, PrivateElement.MELVAVO_ADVANCED_VISUALIZATION_GROUP);
	}

	public AdvancedVisualizationBlock(DicomObject object, int group)
	{
		this.object = object;
		this.group = group;
	}

	/** An object is supported when its block names a render type that this version knows. */
	public boolean isSupportedFormat() throws DicomException
	{
		String type = getString(PrivateElement.IMS_IV_ADVANCED_VISUALIZATION_RENDER_TYPE);
		// A missing type is unsupported; an unknown name makes valueOf throw, which becomes false,
		// so callers can check here before getFilterType, which lets that exception through.
		if (type == null)
		{
			return false;
		}
		try
		{
			VolumeRenderParameters.FilterType.valueOf(type);
			return true;
		}
		catch (IllegalArgumentException e)
		{
			return false;
		}
	}

	/** The series UID of the original dataset. */
	public String getSeriesUid() throws DicomException
	{
		return getString(PrivateElement.IMS_IV_ADVANCED_VISUALIZATION_ORIGINAL_DATASET_SERIES_UID);
	}

	public void setSeriesUid(String uid) throws DicomException
	{
		setString(PrivateElement.IMS_IV_ADVANCED_VISUALIZATION_ORIGINAL_DATASET_SERIES_UID, uid);
	}

	public VolumeRenderParameters.FilterType getFilterType() throws DicomException
	{
		String type = getString(PrivateElement.IMS_IV_ADVANCED_VISUALIZATION_RENDER_TYPE);
		// A missing type reads as UNSPECIFIED; a name not in FilterType throws
		// IllegalArgumentException here.
		return type == null ? VolumeRenderParameters.FilterType.UNSPECIFIED : VolumeRenderParameters.FilterType.valueOf(type);
	}

	public void setFilterType(VolumeRenderParameters.FilterType filterType) throws DicomException
	{
		setString(PrivateElement.IMS_IV_ADVANCED_VISUALIZATION_RENDER_TYPE, filterType.name());
	}

	// The plane's two vectors: the first vector of ReslicePlane.setVectors (row vector, geometry or normal) is
	// kept in the row vector tag, the second (column vector or origin) in the column vector tag.

	public Coordinate4D getGeometry() throws DicomException
	{
		return getVector(PrivateElement.IMS_IV_ADVANCED_VISUALIZATION_ROW_VECTOR);
	}

	public Coordinate4D getNormal() throws DicomException
	{
		return getVector(PrivateElement.IMS_IV_ADVANCED_VISUALIZATION_ROW_VECTOR);
	}

	public void setNormal(Coordinate4D normal) throws DicomException
	{
		// setNormal and setRowVector write the same tag, so the later call wins.
		setRowVector(normal);
	}

	public void setRowVector(Coordinate4D vector) throws DicomException
	{
		setVector(PrivateElement.IMS_IV_ADVANCED_VISUALIZATION_ROW_VECTOR, vector);
	}

	public Coordinate4D getOrigin() throws DicomException
	{
		return getVector(PrivateElement.IMS_IV_ADVANCED_VISUALIZATION_COLUMN_VECTOR);
	}

	public void setOrigin(Coordinate4D origin) throws DicomException
	{
		setColumnVector(origin);
	}

	public void setColumnVector(Coordinate4D vector) throws DicomException
	{
		setVector(PrivateElement.IMS_IV_ADVANCED_VISUALIZATION_COLUMN_VECTOR, vector);
	}

	/** The slab thickness (what setSliceGap wrote), or Double.MAX_VALUE when there is none. */
	public double getSlabThickness() throws DicomException
	{
		String value = getString(PrivateElement.IMS_IV_ADVANCED_VISUALIZATION_SLAB_THICKNESS);
		// The stored text goes through Double.parseDouble, so a non-numeric value throws
		// NumberFormatException.
		return value == null ? Double.MAX_VALUE : Double.parseDouble(value);
	}

	public void setSliceGap(double gap) throws DicomException
	{
		// Stored as String.valueOf text, so 2.5 becomes "2.5", which getSlabThickness parses back
		// to 2.5.
		setString(PrivateElement.IMS_IV_ADVANCED_VISUALIZATION_SLAB_THICKNESS, String.valueOf(gap));
	}

	public void setFirstSopUid(String uid) throws DicomException
	{
		setString(PrivateElement.IMS_IV_ADVANCED_VISUALIZATION_SOURCE_FIRST_SOP_UID, uid);
	}

	public void setLastSopUid(String uid) throws DicomException
	{
		setString(PrivateElement.IMS_IV_ADVANCED_VISUALIZATION_SOURCE_LAST_SOP_UID, uid);
	}

	public void setFirstImageId(ImageId id) throws DicomException
	{
		// A null id is passed on as a null UID; otherwise the id's toString text is stored.
		setFirstSopUid(id == null ? null : id.toString());
	}

	public void setLastImageId(ImageId id) throws DicomException
	{
		setLastSopUid(id == null ? null : id.toString());
	}

	public void setSliceCount(int count) throws DicomException
	{
		setString(PrivateElement.IMS_IV_ADVANCED_VISUALIZATION_NUMBER_OF_IMAGES, String.valueOf(count));
	}

	/** The reference UID of the reslice plan is the object's frame of reference. */
	public void setReferenceUid(String uid) throws DicomException
	{
		// Written as the object's standard Frame of Reference UID attribute, not into the private
		// group, so getFrameOfReferenceUid reads the same value back.
		object.set(DicomAttribute.FrameOfReferenceUID.getJdtDname(), uid);
	}

	public String getFrameOfReferenceUid() throws DicomException
	{
		return object.getS(DicomAttribute.FrameOfReferenceUID.getJdtDname());
	}

	public String getSopInstanceUid() throws DicomException
	{
		return object.getS(DicomAttribute.SOPInstanceUID.getJdtDname());
	}

	public String getStudyUid() throws DicomException
	{
		return object.getS(DicomAttribute.StudyInstanceUID.getJdtDname());
	}

	/**
	 * The transfer function as its name followed by its ranges, "name|type,status:x,y,y2,c,c2,l1,l2;...|...".
	 */
	public View3DTransferFunction getTransferFunction() throws DicomException
	{
		String value = getString(PrivateElement.IMS_IV_ADVANCED_VISUALIZATION_TRANSFER_FUNCTION_TYPE);
		if (value == null)
		{
			return null;
		}
		// Part 0 is the name and splitPreserveAllTokens keeps it even when empty; a value without
		// '|' yields zero ranges. For example, "Bone|2,1:0,0,0,0,0,0,0;50,200,200,9,9,1,1" gives
		// the name Bone and one range with Type 2, Status 1 and iPnt 2.
		String[] parts = StringUtils.splitPreserveAllTokens(value, '|');
		RENDER_RANGE_PARAMS[] ranges = new RENDER_RANGE_PARAMS[parts.length - 1];
		for (int i = 1; i < parts.length; i++)
		{
			RENDER_RANGE_PARAMS range = new RENDER_RANGE_PARAMS();
			String[] head = StringUtils.split(parts[i], ':');
			int[] kind = ints(head[0]);
			range.Type = kind[0];
			range.Status = kind[1];
			// A range written with no points ends in ':'; split drops the empty token after it, so
			// head has one element and the point count is zero.
			String[] points = head.length > 1 ? StringUtils.split(head[1], ';') : new String[0];
			range.iPnt = points.length;
			for (int p = 0; p < points.length; p++)
			{
				// Each point needs seven comma-separated integers in the order x, y, y2, c, c2,
				// lighting1, lighting2; fewer throw ArrayIndexOutOfBoundsException.
				int[] v = ints(points[p]);
				COLORED_POINT point = new COLORED_POINT();
				point.x = v[0];
				point.y = v[1];
				point.y2 = v[2];
				point.c = v[3];
				point.c2 = v[4];
				point.lighting1 = v[5];
				point.lighting2 = v[6];
				// Points go into aPnt in stored order, matching the iPnt count set above.
				range.aPnt[p] = point;
			}
			ranges[i - 1] = range;
		}
		return new View3DTransferFunction(ranges, parts[0]);
	}

	public void setTransferFunction(View3DTransferFunction function) throws DicomException
	{
		StringBuilder value = new StringBuilder(function.getName());
		RENDER_RANGE_PARAMS[] ranges = function.getTransferFunctionRanges();
		for (int i = 0; i < ranges.length; i++)
		{
			// Writes the inverse of getTransferFunction's format: only the first iPnt points of
			// each range are written, and the first point gets no leading ';'.
			value.append('|').append(ranges[i].Type).append(',').append(ranges[i].Status).append(':');
			for (int p = 0; p < ranges[i].iPnt; p++)
			{
				COLORED_POINT point = ranges[i].aPnt[p];
				value.append(p == 0 ? "" : ";").append(point.x).append(',').append(point.y).append(',').append(point.y2)
					.append(',').append(point.c).append(',').append(point.c2).append(',').append(point.lighting1)
					.append(',').append(point.lighting2);
			}
		}
		setString(PrivateElement.IMS_IV_ADVANCED_VISUALIZATION_TRANSFER_FUNCTION_TYPE, value.toString());
	}

	/** The image objects of the presentation bin (a private sequence) and their count. */
	public List getBins() throws DicomException
	{
		// The sequence is read with a PrivateElement made for the object's transfer syntax, here
		// given a count of 0.
		return new PrivateElement(JdtUtil.getTransferSyntax(object), 0).getPrivateSequence(object,
			PrivateElement.IMS_IV_ADVANCED_VISUALIZATION_PRESENTATION_BIN);
	}

	public List getObjects() throws DicomException
	{
		return getBins();
	}

	public void setBins(List images) throws DicomException
	{
		// The list is copied into an ArrayList before writing, and the size element is written
		// after the sequence, so both carry the same count.
		new PrivateElement(JdtUtil.getTransferSyntax(object), images.size()).setPrivateSequence(object,
			PrivateElement.IMS_IV_ADVANCED_VISUALIZATION_PRESENTATION_BIN, new ArrayList(images));
		setString(PrivateElement.IMS_IV_ADVANCED_VISUALIZATION_PRESENTATION_BIN_SIZE, String.valueOf(images.size()));
	}

	private String getString(PrivateElementEntry blockEntry) throws DicomException
	{
		// Looks the element up by group, element and the entry's block name, so the same entry
		// reads correctly in whichever group the block was placed.
		return PrivateElement.getPrivateString(object, group, blockEntry.getElement(), blockEntry.getBlockName());
	}

	private void setString(PrivateElementEntry blockEntry, String value) throws DicomException
	{
		// The entry also supplies the value type and description written with the element.
		PrivateElement.setPrivateString(object, group, blockEntry.getElement(), blockEntry.getType(),
			blockEntry.getDescription(), blockEntry.getBlockName(), value, true);
	}

	private Coordinate4D getVector(PrivateElementEntry blockEntry) throws DicomException
	{
		String value = getString(blockEntry);
		if (value == null)
		{
			return null;
		}
		// Backslash is the DICOM multi-value separator; only x, y and z are stored and read, so
		// "1.0\0.0\-2.5" gives (1.0, 0.0, -2.5), and fewer than three values throw.
		String[] parts = StringUtils.split(value, '\\');
		return new Coordinate4D(Double.parseDouble(parts[0]), Double.parseDouble(parts[1]), Double.parseDouble(parts[2]));
	}

	private void setVector(PrivateElementEntry blockEntry, Coordinate4D vector) throws DicomException
	{
		setString(blockEntry, vector.getX() + "\\" + vector.getY() + "\\" + vector.getZ());
	}

	private static int[] ints(String text)
	{
		// split drops empty tokens, so "1,,2" yields {1, 2}; a non-integer token throws
		// NumberFormatException.
		String[] parts = StringUtils.split(text, ',');
		int[] values = new int[parts.length];
		for (int i = 0; i < parts.length; i++)
		{
			values[i] = Integer.parseInt(parts[i]);
		}
		return values;
	}
}
