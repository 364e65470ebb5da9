/*
 * Decides whether a KeyedSet applies and builds an IntPoint step from it.
 */
package MelvaVo;

import com.syrobex.viewer.layout.protocol.mammography.AnatomicalOrientation;

public interface StepFactory<T extends KeyedSet>
{
    public boolean isApplicable(T source);

    public IntPoint createStep(T source, AnatomicalOrientation orientation, int protocolId);
}
