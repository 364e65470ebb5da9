/*
 * Converts Cobb angle measurements to and from DICOM measurement items. createReader checks the
 * item's position and half-vector up front and returns an ImageFilter that builds the tool later
 * from the values captured at that moment. handle does the reverse for a finished tool. getFactory
 * registers both directions under one tool name, and since the provider holds no state, each of
 * its calls simply gets a fresh instance.
 */
package MelvaVo;

import com.garberex.dicom.DicomException;
import com.syrobex.lib.imaging.ImageId;
import com.syrobex.lib.imaging.transform.Coordinate4D;

public class CobbAngleToolProvider implements ReaderFactory, DataHandler
{
    private static final String TOOL_NAME = "CobbAngleMeasurementTool";

    @Override
    public ImageFilter createReader(final MeasurementItem plugin) throws DicomException
    {
        final Coordinate4D start = plugin.getMarkupPosition();
        final Coordinate4D end = plugin.getHalfVector();
        // Failing here, before any filter exists, keeps an incomplete item from ever producing a
        // tool.
        if (start == null || end == null) {
            throw new DicomException("DICOM missing position or half-vector for item "
                    + plugin.getIndex());
        }
        final String[] lines = plugin.getText();
        final Coordinate4D textOffset = plugin.getTextOffset();
        return new ImageFilter() {
            @Override
            public Measurement createImage(ImageSeries layer, ImageId name)
            {
                AbstractMeasurement newTool = new CobbAngleTool(layer, name, start, end);
                newTool.setLabelLines(lines);
                newTool.setAnchorPoint(textOffset);
                return newTool;
            }
        };
    }

    @Override
    public void handle(MeasurementItem plugin, Measurement image) throws DicomException
    {
        // The cast means only CobbAngleTool instances may be passed in; anything else throws
        // ClassCastException before the item is touched.
        CobbAngleTool tool = (CobbAngleTool) image;
        plugin.setMarkup(TOOL_NAME, image);
        plugin.setHalfVector(tool.getHalfVector());
    }

    public static PluginRegistration getFactory()
    {
        return new PluginRegistration() {
            @Override
            public String getName()
            {
                return TOOL_NAME;
            }

            @Override
            public ReaderFactory getReaderFactory()
            {
                return new CobbAngleToolProvider();
            }

            @Override
            public DataHandler getResultHandler()
            {
                return new CobbAngleToolProvider();
            }
        };
    }
}
