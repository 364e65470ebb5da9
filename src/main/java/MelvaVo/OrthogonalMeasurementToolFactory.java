/*
 * Converts between stored measurement items and orthogonal measurement tools. createReader
 * validates the item's geometry and returns a factory that builds a tool on a given image with the
 * stored positions, vectors, minimum length and label; handle copies a tool's current geometry
 * back into the item. descriptor registers both roles under one tool name, supplying a new factory
 * instance for each role.
 */
package MelvaVo;

import com.garberex.dicom.DicomException;
import com.syrobex.lib.imaging.ImageId;
import com.syrobex.lib.imaging.transform.Coordinate4D;

public class OrthogonalMeasurementToolFactory implements ReaderFactory, DataHandler
{
    private static final String TOOL_NAME = "OrthogonalMeasurementTool";

    public OrthogonalMeasurementToolFactory()
    {
    }

    @Override
    public ImageFilter createReader(MeasurementItem ac) throws DicomException
    {
        // All values are read from the item now and captured by the returned filter, so later
        // changes to the item do not affect measurements it creates.
        final Coordinate4D position = ac.getMarkupPosition();
        final Coordinate4D halfVector = ac.getHalfVector();
        final Coordinate4D orthogonalPosition = ac.getOrthogonalPosition();
        final Coordinate4D orthogonalHalfVector = ac.getOrthogonalHalfVector();
        final double minimumLength = ac.getMinimumLength();
        final String[] text = ac.getText();
        final Coordinate4D textOffset = ac.getTextOffset();

        // Only the four geometry values are required; a null text or text offset is passed on
        // unchecked.
        if (position == null || halfVector == null || orthogonalPosition == null || orthogonalHalfVector == null)
            throw new DicomException("DICOM missing position or half-vector for item " + ac.getIndex());

        return new ImageFilter()
        {
            @Override
            public Measurement createImage(ImageSeries context, ImageId id)
            {
                // Each call builds a new measurement from the same captured values, so one reader
                // can create this measurement on several images.
                AbstractMeasurement measurement = new OrthogonalMeasurementTool(context, id, position, halfVector, orthogonalPosition, orthogonalHalfVector, minimumLength);
                measurement.setLabelLines(text);
                measurement.setAnchorPoint(textOffset);
                return measurement;
            }
        };
    }

    @Override
    public void handle(MeasurementItem ac, Measurement measurement) throws DicomException
    {
        // The measurement must be an OrthogonalMeasurementTool, or the cast throws
        // ClassCastException.
        OrthogonalMeasurementTool tool = (OrthogonalMeasurementTool) measurement;
        // The markup is stored under TOOL_NAME, the same name that descriptor returns, so the
        // stored item and the registration refer to the same tool.
        ac.setMarkup(TOOL_NAME, tool);
        ac.setHalfVector(tool.getRefHalfVector());
        ac.setOrthogonalPosition(tool.getOrthoPosition());
        ac.setOrthogonalHalfVector(tool.getOrthoHalfVector());
        ac.setMinimumLength(tool.getMinLength());
    }

    public static PluginRegistration descriptor()
    {
        return new PluginRegistration()
        {
            @Override
            public String getName()
            {
                return TOOL_NAME;
            }

            @Override
            public ReaderFactory getReaderFactory()
            {
                // The factory has no fields, so a new instance for each role behaves the same as a
                // shared one.
                return new OrthogonalMeasurementToolFactory();
            }

            @Override
            public DataHandler getResultHandler()
            {
                return new OrthogonalMeasurementToolFactory();
            }
        };
    }
}
