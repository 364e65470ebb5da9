/*
 * Measurement that groups VolumeRegionMeasurement objects under a label of V plus its index, and
 * sums or de-duplicates their statistics. It draws nothing and has no control points or results.
 * It is not selectable, persistent, complete or usable, and it rejects moves and position changes
 * with UnsupportedOperationException. The selected and active flags are plain state kept for
 * callers.
 */
package MelvaVo;

import DataStructures.CollectionUtilities;

import com.syrobex.lib.imaging.transform.Coordinate4D;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.apache.commons.collections.Transformer;

public class VolumeOfInterestTool extends Measurement
{
	public static final String TOOL_NAME = "Volume of Interest Measurement Tool";
	/**
	 * Volumes in insertion order. addVolume does not check for duplicates, and removeVolume
	 * removes only the first equal entry.
	 */
	private final List volumes = new ArrayList();
	private boolean toolSelected = false;
	/**
	 * Text annotation anchored at the zero coordinate, created once per tool.
	 */
	private final MeasurementTextAnnotation defaultCoordinate = new MeasurementTextAnnotation(this, Coordinate4D.ZERO_COORD);
	private boolean active;

	public VolumeOfInterestTool(int index)
	{
		setIndex(index);
	}

	public void addVolume(VolumeRegionMeasurement vrm)
	{
		volumes.add(vrm);
	}

	public void removeVolume(VolumeRegionMeasurement vrm)
	{
		volumes.remove(vrm);
	}

	public boolean hasVolumes()
	{
		return !volumes.isEmpty();
	}

	public VolumeRegionMeasurement getFirstVolume()
	{
		// Returns null rather than throwing when there are no volumes.
		return (VolumeRegionMeasurement) (hasVolumes() ? volumes.get(0) : null);
	}

	/**
	 * Adds each volume's buildStatistics result and gives 0 with no volumes. For example, volumes
	 * yielding 2.5 and 4.0 give 6.5.
	 */
	public double getTotalVolume()
	{
		double totalVolume = 0;
		for (Object volume : volumes)
		{
			VolumeRegionMeasurement vrm = (VolumeRegionMeasurement) volume;
			totalVolume += vrm.buildStatistics();
		}
		return totalVolume;
	}

	public boolean isToolSelected()
	{
		return toolSelected;
	}

	public void setToolSelected(boolean toolSelected)
	{
		this.toolSelected = toolSelected;
	}

	@Override
	public String getLabel()
	{
		return labelFor(getIndex());
	}

	public MeasurementTextAnnotation getDefaultCoordinate()
	{
		return defaultCoordinate;
	}

	/**
	 * Collects buildStatistics for each volume, then drops duplicates through a HashSet, so the
	 * result does not follow volume order. For example, 3.0, 5.0, 3.0 yields two entries, 3.0 and
	 * 5.0, in hash order.
	 */
	public List getDistinctTotals()
	{
		Transformer transformer = new Transformer()
		{
			@Override
			public Object transform(Object object)
			{
				VolumeRegionMeasurement vrm = (VolumeRegionMeasurement) object;
				return vrm.buildStatistics();
			}
		};
		List totals = CollectionUtilities.collect(volumes, transformer);
		return new ArrayList(new HashSet(totals));
	}

	@Override
	public String toString()
	{
		return getLabel();
	}

	public static String labelFor(int index)
	{
		// For example, index 3 gives "V3"; getLabel and toString both use it.
		return "V" + index;
	}

	@Override
	public boolean isSnapEnabled()
	{
		return true;
	}

	@Override
	public boolean isPersistent()
	{
		return false;
	}

	@Override
	public boolean isSelectable()
	{
		return false;
	}

	@Override
	public void moveTo(Coordinate4D pos2)
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public RenderableLayer measure(Graphics2D g2, ImageViewTransform xform2)
	{
		// The layer carries only the current position.
		return new RenderableLayer(getPosition());
	}

	@Override
	public void draw(Graphics2D g2, ImageViewTransform xform2)
	{
	}

	@Override
	public Rectangle getBounds(Graphics2D g2, ImageViewTransform xform2)
	{
		// An empty rectangle at the origin, matching the empty draw.
		return new Rectangle(0, 0, 0, 0);
	}

	@Override
	public Coordinate4D getPositionOf(EditModeItem hit)
	{
		return getPosition();
	}

	@Override
	public EditModeItem getControlPoint(int id)
	{
		// With a control point count of 0, every id yields NO_CONTROL_POINT.
		return NO_CONTROL_POINT;
	}

	@Override
	public int getControlPointCount()
	{
		return 0;
	}

	@Override
	public int getResultCount()
	{
		return 0;
	}

	@Override
	public String getResultName(int id)
	{
		return null;
	}

	@Override
	public String getResultUnit(int id)
	{
		return null;
	}

	@Override
	public double getResultValue(int id)
	{
		return 0;
	}

	@Override
	public Coordinate4D projectPosition(Coordinate4D pos2)
	{
		// Positions are returned unchanged.
		return pos2;
	}

	@Override
	public boolean isComplete()
	{
		return false;
	}

	@Override
	public boolean isOnOutline(Coordinate4D pos2, double pixelTolerance)
	{
		return false;
	}

	/**
	 * The copy has index 0, no volumes, is inactive, and is not toolSelected.
	 */
	@Override
	public Measurement copy()
	{
		return new VolumeOfInterestTool(0);
	}

	@Override
	public void reset()
	{
	}

	@Override
	public void recalculate()
	{
	}

	@Override
	public boolean isUsable()
	{
		return false;
	}

	@Override
	public void setPosition(Coordinate4D pos2)
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public String getName()
	{
		return TOOL_NAME;
	}

	public void setActive(boolean active)
	{
		this.active = active;
	}

	public boolean isActive()
	{
		return active;
	}
}
