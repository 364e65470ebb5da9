/*
 * Shows a small dialog with only OK and Cancel buttons and reports the outcome of a template
 * create, clone or edit through a TemplateCallback. Each entry method sets a title, shows the
 * dialog and then stores a save task in onClose; either button disposes the dialog and runs that
 * task. The task hands the callback the template with its attributes, or null when Cancel was
 * pressed.
 */
package MelvaVo;

import GuiUtilities.Util.EnhancedDialog;
import GuiUtilities.Util.GuiUtilities;

import com.syrobex.datamodels.userprofile.ApplicationContext;
import com.syrobex.datamodels.userprofile.Category;
import com.syrobex.datamodels.userprofile.RoamingTemplate;
import com.syrobex.datamodels.userprofile.RoamingTemplateAttributes;
import com.syrobex.datamodels.userprofile.RoamingTemplateIdentifier;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JFrame;

public class TemplateEditorDialog extends EnhancedDialog {
   /**
    * Set only by cancel and read by the save task to decide whether the callback gets null.
    */
   private boolean cancelled = false;
   /**
    * Null until one of the three entry methods has run; ok and cancel call it directly.
    */
   private Runnable onClose;

   public TemplateEditorDialog() {
      super((JFrame)null, "", false);
      getContentPane().setLayout(new FlowLayout());
      JButton okButton = new JButton("OK");
      this.getContentPane().add(okButton);
      okButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            ok();
         }
      });
      JButton cancelButton = new JButton("Cancel");
      this.getContentPane().add(cancelButton);
      cancelButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            cancel();
         }
      });
      setSize(400, 200);
      GuiUtilities.centerWindow(this);
   }

   public void createTemplate(ApplicationContext applicationContext, Category category, RoamingTemplateAttributes attributes, Map preferenceMap, TemplateCallback resultCallback) {
      setTitle("Creating new template");
      show();
      // The name is made unique by the current time in milliseconds, e.g. TemplateName-1000 at
      // millisecond 1000; the new template is built from the identifier alone, without a
      // preference map.
      RoamingTemplateIdentifier identifier = new RoamingTemplateIdentifier("TemplateName-" + System.currentTimeMillis(), category, applicationContext);
      onClose = buildSaveTask(new RoamingTemplate(identifier), attributes, resultCallback);
   }

   public void cloneTemplate(RoamingTemplate source, RoamingTemplateAttributes attributes, Map preferenceMap, String uniqueKey, TemplateCallback resultCallback) {
      setTitle("Cloning template");
      show();
      // Renaming the source's identifier keeps its other parts: a source named Radiologist becomes
      // ClonedRadiologist- followed by the current time in milliseconds, and the copy keeps the
      // source's preference map.
      RoamingTemplateIdentifier newIdentifier = source.getRoamingTemplateIdentifier().changeName("Cloned" + source.getRoamingTemplateIdentifier().getTemplateName() + "-" + System.currentTimeMillis());
      onClose = buildSaveTask(new RoamingTemplate(newIdentifier, source.getPreferenceMap()), attributes, resultCallback);
   }

   public void editTemplate(final RoamingTemplate template, final RoamingTemplateAttributes attributes, Map preferenceMap, final TemplateCallback callback) {
      setTitle("Editing template");
      show();
      onClose = buildSaveTask(template, attributes, callback);
   }

   /**
    * The cancelled flag is read when the task runs, at close time, after cancel has already set
    * it.
    */
   private Runnable buildSaveTask(final RoamingTemplate template, final RoamingTemplateAttributes attributes, final TemplateCallback callback) {
      return new Runnable() {
         public void run() {
            TemplateWithAttributes savedTemplate = new TemplateWithAttributes(template, attributes);
            if (isCancelled(TemplateEditorDialog.this)) {
               savedTemplate = null;
            }
            callback.accept(savedTemplate);
         }
      };
   }
   
   /**
    * The flag is set before the task runs, so the callback sees the cancellation.
    */
   public void cancel() {
      cancelled = true;
      dispose();
      onClose.run();
   }

   public void ok() {
      dispose();
      onClose.run();
   }

   public static boolean isCancelled(TemplateEditorDialog event) {
      return event.cancelled;
   }
}
