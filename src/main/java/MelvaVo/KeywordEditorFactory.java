/*
 * Chooses a keyword editor for a CaseModel. When isProtocol2Supported is true it builds a
 * tokenized auto-fill box fed with the host's keyword matches; otherwise it builds a plain text
 * field that splits and joins comma-separated values.
 */
package MelvaVo;

import GuiUtilities.Util.AttributeOperatorValueGuiSimpleTextValueField;
import GuiUtilities.Util.AutoFillWidget.TokenizedAutoFillBox;

import StringUtilities.StringJoin;
import StringUtilities.StringSplit;

import java.util.List;

public class KeywordEditorFactory {
   private static final String SEPARATOR = ",";
   
   private CaseModel host;

   public KeywordEditorFactory(CaseModel  host) {
      this.host = host;      
   }
   
   public KeywordEditor createEditor() {      
      return host.isProtocol2Supported()
         ? createAutoFillEditor()
         : new PlainTextValueField();
   }

   private KeywordEditor createAutoFillEditor() {
      // The matches are read once, when the editor is created, so later changes on the host are
      // not seen by this editor.
      final KeywordMatchProducer source = new KeywordMatchProducer(host.getKeywordMatches(), null);
      TokenizedAutoFillBox autoFillBox = new TokenizedAutoFillBox(source, SEPARATOR);
      autoFillBox.setAutoSelect(true);
      return new TokenizedEditorAdapter(autoFillBox);
   }

   private class PlainTextValueField extends AttributeOperatorValueGuiSimpleTextValueField implements KeywordEditor {
      public PlainTextValueField() {
         super(10);
      }

      @Override
      public List getValues() {
         return StringSplit.split(getText(), SEPARATOR, true, true);
      }

      @Override
      public void setValues(List values) {
         // Joins with a comma and a space, while getValues splits on the comma alone.
         setText(StringJoin.listJoin(values, ", "));
      }
   }

}
