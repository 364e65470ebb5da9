/*
 * Query panel base class whose subclasses supply their results as a list.
 */
package MelvaVo;

import GuiUtilities.Util.QueryPanel;

import java.util.List;

public abstract class AbstractResultPanel extends QueryPanel {
    public abstract List getResults();
}
