package MelvaVo;

import com.syrobex.datamodels.DataModel;

import java.awt.Component;

import javax.swing.JPanel;

/**
 * The model for a wizard panel. This class provides default implementations for all
 * life cycle events and provides accessors and mutators for key attributes of a model
 * such as ownership and panel identifier.
 */
public class WizardPanelModel
{

    /**
     * Shared by every model made with the no-argument constructor, so those identifiers are not
     * unique until set.
     */
    private static final String DEFAULT_IDENTIFIER = "defaultPanelIdentifier";

    /**
     * Marker for the finish step, labelled "FINISH".
     */
    public static final FinishMarker FINISH_MARKER = new FinishMarker()
    {
        public static final String LABEL = "FINISH";
    };

    /**
     * The accessors are final; subclasses customise only getPanelData, getExtraData and the
     * onEnter, onLeave and onReset hooks.
     */
    private WizardModel owner;
    private Component panel;
    private Object identifier;

    /**
     * Uses the default identifier and instantiates the panel to be an empty JPanel.
     */
    public WizardPanelModel()
    {
        this.identifier = DEFAULT_IDENTIFIER;
        this.panel = new JPanel();
    }

    /**
     * @param identifier
     *            A unique identifier for this panel.
     * @param panel
     *            The panel used to contain the GUI for this panel.
     */
    public WizardPanelModel(Object identifier, Component panel)
    {
        // Both values are stored as given; nothing is checked.
        this.identifier = identifier;
        this.panel = panel;
    }

    /**
     * @return The panel associated with this model.
     */
    public final Component getPanel()
    {
        return this.panel;
    }

    /**
     * Use this method if you wish to set the panel of this model later.
     * 
     * @param panel
     *            the panel to set.
     */
    public final void setPanel(Component panel)
    {
        this.panel = panel;
    }

    /**
     * @return The identifier for this step. Defaults to "defaultPanelIdentifier".
     */
    public final Object getIdentifier()
    {
        return this.identifier;
    }

    /**
     * @param identifier
     *            the identifier of this panel model.
     */
    public final void setIdentifier(Object identifier)
    {
        this.identifier = identifier;
    }

    /**
     * Sets the owner of this model.
     * 
     * @param owner
     *            the owner of this model.
     */
    public final void setOwner(WizardModel owner)
    {
        this.owner = owner;
    }

    /**
     * @return the owner of this model, or null if none has been set.
     */
    public final WizardModel getOwner()
    {
        return this.owner;
    }

    /**
     * @return the step info of the owner of this model.
     */
    public DataModel getOwnerModel()
    {
        // Needs an owner; with none set this throws NullPointerException.
        return this.owner.getStepInfo();
    }

    /**
     * @return the data associated with this panel; null by default.
     */
    public Object getPanelData()
    {
        return null;
    }

    /**
     * @return this panel's extra data; null by default.
     */
    public Object getExtraData()
    {
        return null;
    }

    /**
     * Hook for entering the step. It does nothing by default.
     */
    public void onEnter()
    {
    }

    /**
     * Hook for leaving the step. It does nothing by default.
     */
    public void onLeave()
    {
    }

    /**
     * Hook for resetting the step. It does nothing by default.
     */
    public void onReset()
    {
    }

}
