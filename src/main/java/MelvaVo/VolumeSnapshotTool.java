package MelvaVo;

import com.syrobex.lib.imaging.ImageId;
import com.syrobex.lib.imaging.transform.Coordinate4D;

import java.util.List;

/**
 * A VolumeSnapshotTool has the appearance of a measurement tool but is actually a static
 * illustration of how a particular measurement looks. The only functional difference is that it
 * always returns the volume it was created with.
 */
public class VolumeSnapshotTool extends FreehandRoiMeasurement
{
	private final double volume;

	private final double cubicScale;

	public VolumeSnapshotTool(ImageSeries context, ImageId id, Coordinate4D location,
		List pixelPoints, String[] labels, Coordinate4D labelOffsetFromFirstPoint, double volume,
		double cubicScale, int pointNumber)
	{
		// The volume and scale are fixed at construction time and never recomputed from the
		// points.
		super(context, id, location, pixelPoints);
		this.volume = volume;
		this.cubicScale = cubicScale;

		// The overridden setIndex() ignores renumbering, so set the number through the
		// superclass, before applying labels.
		super.setIndex(pointNumber);

		// Set labels and the label anchor point
		setLabelLines(labels);
		setAnchorPoint(labelOffsetFromFirstPoint);
	}

	/** Clone constructor */
	private VolumeSnapshotTool(VolumeSnapshotTool other)
	{
		// Used by copy(). It carries over the stored volume and scale unchanged.
		super(other);
		this.volume = other.volume;
		this.cubicScale = other.cubicScale;
	}

	public double getCubicScale()
	{
		return cubicScale;
	}

	public Measurement copy()
	{
		return new VolumeSnapshotTool(this);
	}

	public void setIndex(int indexNumber)
	{
		// Do nothing - snapshots always remain at their initial point numbering
	}

	public int getInitialControlPoints()
	{
		// Both the point count and the label come from the index frozen at construction, because
		// setIndex is ignored.
		return VolumeRegionMeasurement.withOffset(getIndex());
	}

	public String getLabel()
	{
		return VolumeOfInterestTool.labelFor(getIndex());
	}

	public int getResultCount()
	{
		// There is exactly one result, the stored volume.
		return 1;
	}

	public String getResultName(int i)
	{
		checkResultIndex(i);
		return "Volume";
	}

	public String getResultUnit(int i)
	{
		checkResultIndex(i);
		// Only the unit text depends on isAvailable. The returned value is the stored volume either
		// way.
		if (isAvailable())
		{
			return "cubic cm";
		}
		else
		{
			return "cubic pixels";
		}
	}

	public double getResultValue(int i)
	{
		checkResultIndex(i);
		return volume;
	}

	public String getName()
	{
		return "Volume Snapshot Tool";
	}
}
