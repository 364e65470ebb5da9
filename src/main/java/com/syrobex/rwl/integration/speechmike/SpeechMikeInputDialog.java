/*
 * Provides a window of buttons that stand in for SpeechMike input: each button carries one
 * SpeechmikeMessage and hands it to the registered SpeechmikeCommandConverter when clicked. A
 * single dialog is created lazily. init sets the converter and enables the dialog, which registers
 * an application-wide key listener that toggles visibility on Ctrl+F11. Here the enabled flag
 * controls only that key listener.
 */
package com.syrobex.rwl.integration.speechmike;

import com.syrobex.lib.speechmike.SpeechmikeMessage;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.Collection;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.SwingConstants;

public class SpeechMikeInputDialog extends JDialog {

    private static SpeechMikeInputDialog mDialog;

    private static final int SHOW_SPEECHMIKE_INPUT_DIALOG_KEY = KeyEvent.VK_F11;

    private boolean mIsEnabled;
    private AWTEventListener mGlobalKeyListener;
    private SpeechmikeCommandConverter mSpeechMikeCommandConverter;

    private SpeechMikeInputDialog() {
        super((Frame) null, "SpeechMike input device");

        initGui();
        // The key listener is created once and reused, so every add and remove call refers to the
        // same object.
        mGlobalKeyListener = createGlobalKeyListener();
    }

    public static void init(SpeechmikeCommandConverter listener) {
        SpeechMikeInputDialog dialog = getInstance();
        dialog.setSpeechMikeListener(listener);
        dialog.setEnabled(true);
    }

    /**
     * Does not call super.setEnabled, so the dialog's own component enabled state is left
     * unchanged. An equal value returns early, so repeated init calls do not register the listener
     * again.
     */
    @Override
    public void setEnabled(boolean enabled) {
        if (enabled == mIsEnabled) {
            return;
        }

        if (enabled) {
            addGlobalKeyBinding();
        } else {
            removeGlobalKeyBinding();
        }
        mIsEnabled = enabled;
    }

    private static SpeechMikeInputDialog getInstance() {
        if (mDialog == null) {
            mDialog = new SpeechMikeInputDialog();
        }

        return mDialog;
    }

    private void addGlobalKeyBinding() {
        // Removing first keeps the toolkit to at most one registration of this listener.
        removeGlobalKeyBinding();
        Toolkit.getDefaultToolkit().addAWTEventListener(mGlobalKeyListener, AWTEvent.KEY_EVENT_MASK);
    }

    private void removeGlobalKeyBinding() {
        Toolkit.getDefaultToolkit().removeAWTEventListener(mGlobalKeyListener);
    }

    private AWTEventListener createGlobalKeyListener() {
        return new AWTEventListener() {
            @Override
            public void eventDispatched(AWTEvent event) {
                if (event.getID() == KeyEvent.KEY_PRESSED) {
                    KeyEvent keyEvent = (KeyEvent) event;
                    // The extended modifiers must equal Ctrl alone, so Ctrl+Shift+F11 or
                    // Ctrl+Alt+F11 does not toggle the dialog.
                    if (keyEvent.getKeyCode() == SHOW_SPEECHMIKE_INPUT_DIALOG_KEY
                            && keyEvent.getModifiersEx() == InputEvent.CTRL_DOWN_MASK) {

                        getInstance().setVisible(!mDialog.isVisible());
                    }
                }
            }
        };

    }

    public void setSpeechMikeListener(SpeechmikeCommandConverter listener) {
        mSpeechMikeCommandConverter = listener;
    }

    private void initGui() {
        setBounds(200, 200, 300, 200);

        Collection<SpeechmikeMessage> speechmikeMessageList = SpeechmikeMessage.getSpeechmikeMessageList();
        Container contentPane = getContentPane();
        // One row per message in a single column. An empty list gives zero rows, which GridLayout
        // accepts because the column count is nonzero.
        contentPane.setLayout(new GridLayout(speechmikeMessageList.size(), 1));

        for (final SpeechmikeMessage speechmikeMessage : speechmikeMessageList) {
            contentPane.add(createButton(speechmikeMessage));
        }

        // pack replaces the 300 by 200 size with the buttons' preferred size; the 200,200 location
        // set above stays.
        pack();
    }

    private Component createButton(final SpeechmikeMessage speechmikeMessage) {
        JButton button = new JButton(speechmikeMessage.getFriendlyCommandName() + " ( " + speechmikeMessage.getRawName() + " )");
        button.setHorizontalAlignment(SwingConstants.LEFT);
        button.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
                mSpeechMikeCommandConverter.handleCommand(speechmikeMessage);
            }
        });

        return button;
    }
}
