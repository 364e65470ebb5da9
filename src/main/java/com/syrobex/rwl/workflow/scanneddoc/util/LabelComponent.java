/*
 * Wraps a read-only, transparent text area that shows the given text, colour and font and wraps
 * long lines at word boundaries; getComponent returns that same area every time.
 */
package com.syrobex.rwl.workflow.scanneddoc.util;

import java.awt.Color;
import java.awt.Font;

import javax.swing.JComponent;
import javax.swing.JTextArea;

public class LabelComponent {

   private final JTextArea mTextArea = new JTextArea();

   public LabelComponent(String text, Color foreground, Font font) {
      mTextArea.setFont(font);
      mTextArea.setEditable(false);
      mTextArea.setOpaque(false);
      mTextArea.setForeground(foreground);
      mTextArea.setText(text);
      mTextArea.setLineWrap(true);
      mTextArea.setWrapStyleWord(true);
   }

   public JComponent getComponent() {
      return mTextArea;
   }
}
