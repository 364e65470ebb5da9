/*
 * Adapts a TokenizedAutoFillBox to the KeywordEditor interface by passing each call straight to
 * the box. The box itself is the editor component, and value lists map to its token list.
 */
package MelvaVo;

import GuiUtilities.Util.AutoFillWidget.TokenizedAutoFillBox;

import java.util.List;

import javax.swing.JComponent;

public class TokenizedEditorAdapter implements KeywordEditor {
   private final TokenizedAutoFillBox box;

   public TokenizedEditorAdapter(TokenizedAutoFillBox box) {
      this.box = box;
   }

   @Override
   public JComponent getComponent() {
      return box;
   }

   @Override
   public String getText() {
      return box.getText();
   }

   @Override
   public void setText(String text) {
      box.setText(text);
   }

   @Override
   public List getValues() {
      // Returns the values as tokenized by the box.
      return box.getTextList();
   }

   @Override
   public void setValues(List values) {
      box.setTextList(values);
   }

   @Override
   public void setEnabled(boolean flag) {
      box.setEnabled(flag);
   }
}
