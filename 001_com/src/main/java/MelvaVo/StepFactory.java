package MelvaVo;

import com.syrobex.viewer.layout.protocol.mammography.AnatomicalOrientation;

/**
 * Tests whether a source fits this factory and builds a step from it.
 */
public interface StepFactory
{
    public boolean isApplicable(KeyedSet source);

    public IntPoint createStep(KeyedSet source, AnatomicalOrientation orientation, int protocolId);
}
