/*
 * A modal dialog that steps through panels registered by identifier, each shown as a card named by
 * the identifier's toString(). Next asks the current panel for the following identifier, calls its
 * onLeave, then shows that panel or, on a FinishMarker, closes with the finish code. Back shows
 * the identifier in the current panel's getExtraData(). The run method blocks on the modal dialog
 * until close disposes it, then returns the stored code.
 */
package MelvaVo;

import com.syrobex.datamodels.DataModel;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * A modal wizard over registered panel models. A panel's getPanelData() names the next step (or
 * WizardPanelModel.FINISH_MARKER), its getExtraData() the step before it. All steps share one
 * data model.
 */
public class WizardModel
{
    public static final int FINISH_RETURN_CODE = 0;
    public static final int CANCEL_RETURN_CODE = 1;

    private final JFrame frame;
    private final DataModel model;
    private final JDialog dialog;
    private final JPanel cards = new JPanel(new CardLayout());
    private final Map<Object, WizardPanelModel> panels = new HashMap<Object, WizardPanelModel>();
    private final JButton backButton = new JButton("Back");
    private final JButton nextButton = new JButton("Next");
    private final JButton cancelButton = new JButton("Cancel");
    private WizardPanelModel current;
    private Object start;
    /**
     * This starts as the cancel code, so closing the dialog any way but Finish makes run return
     * CANCEL_RETURN_CODE.
     */
    private int returnCode = CANCEL_RETURN_CODE;

    public WizardModel(JFrame frame, DataModel model)
    {
        this.frame = frame;
        this.model = model;
        // This dialog is modal, so setVisible(true) in run blocks until close disposes the dialog.
        dialog = new JDialog(frame, true);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(backButton);
        buttons.add(nextButton);
        buttons.add(cancelButton);
        dialog.getContentPane().add(cards, BorderLayout.CENTER);
        dialog.getContentPane().add(buttons, BorderLayout.SOUTH);
        backButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                show(current.getExtraData());
            }
        });
        nextButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The next identifier is read before onLeave, so onLeave cannot change where Next
                // goes.
                Object next = current.getPanelData();
                current.onLeave();
                if (next instanceof FinishMarker) {
                    close(FINISH_RETURN_CODE);
                } else {
                    show(next);
                }
            }
        });
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                close(CANCEL_RETURN_CODE);
            }
        });
    }

    public JFrame getFrame()
    {
        return frame;
    }

    /**
     * @return the data model the steps share.
     */
    public DataModel getStepInfo()
    {
        return model;
    }

    public void register(Object identifier, WizardPanelModel panel)
    {
        panel.setIdentifier(identifier);
        panel.setOwner(this);
        panels.put(identifier, panel);
        // Cards are named by toString(), so identifiers must have distinct string forms or one
        // card hides another.
        cards.add(panel.getPanel(), identifier.toString());
    }

    public void setStart(Object identifier)
    {
        start = identifier;
    }

    /**
     * Shows the wizard from its start panel until it is finished or cancelled.
     *
     * @return FINISH_RETURN_CODE or CANCEL_RETURN_CODE
     */
    public int run()
    {
        dialog.setTitle(frame.getTitle());
        // The start identifier must be registered. Otherwise current stays null and the buttons
        // have no panel to work on.
        show(start);
        dialog.pack();
        dialog.setLocationRelativeTo(frame);
        dialog.setVisible(true);
        return returnCode;
    }

    /**
     * Re-reads the current panel's next step, for panels whose choice changes it.
     */
    public void refreshButtons()
    {
        // Back is disabled when the panel names no earlier step, matching show ignoring
        // identifiers that are not registered.
        backButton.setEnabled(current.getExtraData() != null);
        nextButton.setText(current.getPanelData() instanceof FinishMarker ? "Finish" : "Next");
    }

    private void show(Object identifier)
    {
        WizardPanelModel panel = panels.get(identifier);
        // An unregistered identifier, such as null, leaves the current panel and card unchanged.
        if (panel == null) {
            return;
        }
        // The current field is set before onEnter and refreshButtons, so both act on the new
        // panel.
        current = panel;
        panel.onEnter();
        ((CardLayout) cards.getLayout()).show(cards, identifier.toString());
        refreshButtons();
    }

    private void close(int code)
    {
        returnCode = code;
        // Disposing hides the modal dialog, which lets run return the code set just before.
        dialog.dispose();
    }
}
