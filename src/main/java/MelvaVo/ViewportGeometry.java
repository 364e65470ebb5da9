/*
 * Static helpers for overlays on a film box's current image: they filter overlay items by type,
 * pick spine labeling sources with labeling enabled, and read the series' frame of reference. The
 * geometry helpers test whether a point lies near an image plane. They also build offsets of 35
 * divided by the view scale, so the offset shrinks as the scale grows.
 */
package MelvaVo;

import com.google.common.collect.ImmutableList;
import com.syrobex.lib.imaging.FrameOfReference;
import com.syrobex.lib.imaging.transform.Coordinate4D;
import com.syrobex.lib.rendering.ImageParameters;

import java.util.Iterator;
import java.util.List;

public class ViewportGeometry {
    private static final double offsetScale = 35.0;
    private static final double defaultThreshold = 20.0;

    public static ImmutableList getObjectsOfType(FilmBox container, Class type) {
        ImmutableList.Builder builder = ImmutableList.builder();
        // Every overlay item must be a Measurement, or the loop's cast fails; items whose class is
        // type or a subclass of it are kept.
        for (Measurement result : (List<Measurement>) getObjectList(container)) {
            if (type.isAssignableFrom(result.getClass())) {
                builder.add(type.cast(result));
            }
        }
        return builder.build();
    }

    public static ImmutableList getEnabledLabelingSources(FilmBox container) {
        ImmutableList.Builder builder = ImmutableList.builder();
        for (Iterator iterator = getObjectsOfType(container, SpineLabelingSource.class).iterator(); iterator.hasNext();) {
            SpineLabelingSource source = (SpineLabelingSource) iterator.next();
            if (source.isLabelingEnabled()) {
                builder.add(source);
            }
        }
        return builder.build();
    }

    private static List getObjectList(FilmBox container) {
        return container.getRenderContext().getOverlays().getItemsWithGlobal(container.getCurrentView().getCurrentImageId(), true);
    }

    public static FrameOfReference getFrameOfReference(FilmBox container) {
        ImageSeries series = container.getSeries();
        // Returns null unless the series is loaded, has at least one image and the container has a
        // view; the frame then comes from the series image's parameters.
        if (series.isLoaded() && series.getImageIds().size() >= 1 && container.getViewCount() != 0) {
            return series.getImageParameters(series.getSeriesImageId()).getFrameOfReference();
        } else {
            return null;
        }
    }

    public static boolean isNearImagePlane(Coordinate4D point, ImageParameters parameters, double scale) {
        return isNearImagePlaneWithin(point, parameters, scale, defaultThreshold);
    }

    public static boolean isNearImagePlaneWithin(Coordinate4D point, ImageParameters parameters, double scale, double threshold) {
        // Near means the distance from the plane to the point is at most threshold times scale;
        // with the default 20 and scale 1.5, the limit is 30.
        return parameters.getImagePlane().getDistanceToPoint(point) <= threshold * scale;
    }

    public static ImmutableList castAll(List list, Class type) {
        ImmutableList.Builder builder = ImmutableList.builder();
        for (SpineLabelingMarker marker : (List<SpineLabelingMarker>) list) {
            // Every element must be a SpineLabelingMarker and an instance of the given type, or the cast
            // throws.
            builder.add(type.cast(marker));
        }
        return builder.build();
    }

    public static Coordinate4D getRotatedOffset(SpineLabel label, double scale) {
        // Vector of length 35/scale pointing along negative y, rotated about the x axis by the
        // negated typical angle in degrees; at scale 2 its length is 17.5.
        return Coordinate4D.rotateVector(new Coordinate4D(0.0, -(offsetScale / scale), 0.0), Coordinate4D.X_VECTOR, Math.toRadians(-label.getTypicalAngle()));
    }

    public static Coordinate4D getCornerOffset(double scale) {
        double offset = offsetScale / scale;
        return new Coordinate4D(-offset, -offset, 0.0);
    }
}
