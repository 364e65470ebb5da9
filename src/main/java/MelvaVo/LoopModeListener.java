/*
 * Keeps the loop and bounce toggle buttons in step with mode values pushed from the playback
 * controller by delegating to LoopModePanel.applySelection.
 */
package MelvaVo;

import javax.swing.ButtonGroup;
import javax.swing.ButtonModel;

public class LoopModeListener extends NoOpValueTarget
{
    private ButtonModel loopModel;
    private ButtonModel bounceModel;
    private ButtonGroup modeGroup;

    public LoopModeListener(final ButtonModel loopModel, final ButtonModel bounceModel, final ButtonGroup modeGroup) {
        this.loopModel = loopModel;
        this.bounceModel = bounceModel;
        this.modeGroup = modeGroup;
    }

    @Override
    public void setValue(final LoopMode loopMode) {
        LoopModePanel.applySelection(loopMode, this.loopModel, this.bounceModel, this.modeGroup);
    }
}
