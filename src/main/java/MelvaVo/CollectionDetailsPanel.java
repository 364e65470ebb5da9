/*
 * Builds a Swing form that shows a collection's ID and owner, an optional last-modified date, an
 * editable description and an access-level editor, laid out as label/value rows by
 * ParagraphLayout. The three public constructors all pass through one private constructor, which
 * stores the fields and builds every component. Only after that do they initialise the
 * AccessPanel, either for a new collection or from an existing TeachingCollection, because the
 * panel is created inside layoutComponents. Callers read the entered description and chosen access
 * level back through the getters.
 */
package MelvaVo;

import GuiUtilities.Layouts.ParagraphLayout;
import GuiUtilities.Util.GuiUtilities;

import com.syrobex.datamodels.teachingfile.AccessLevel;
import com.syrobex.datamodels.teachingfile.TeachingCollection;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class CollectionDetailsPanel extends JPanel {
   private String title;
   private String collectionId;
   private String createdBy;
   private Date lastModifiedOn;
   private JTextField descriptionField;
   private AccessPanel accessPanel;
   /**
    * The no-argument SimpleDateFormat uses the default locale's short date and time pattern.
    */
   private static final DateFormat DATE_FORMAT = new SimpleDateFormat();
   public CollectionDetailsPanel(String titleText, String collectionId,
         String createdBy, AccessLevelChangeConfirmer confirmer) {
      // A new collection has no modification date, so its row is skipped, and it starts with an
      // empty description.
      this(titleText, collectionId, createdBy, null, "", confirmer);
      // Must follow the delegated constructor, because accessPanel is created there.
      accessPanel.initForNewCollection();
   }

   public CollectionDetailsPanel(String titleText, String collectionId, String createdBy, UserContext userContext) {
      this(titleText, collectionId, createdBy, AccessPanel.confirmerFor(userContext));
   }

   public CollectionDetailsPanel(String titleText, TeachingCollection collection, String sessionUser,
         AccessLevelChangeConfirmer confirmer) {
      this(titleText, collection.getCollectionId(), collection.getCreatedBy(), collection.getLastModifiedOn(), collection.getDescription(), confirmer);
      accessPanel.initFromCollection(collection, sessionUser);
   }
   
   private CollectionDetailsPanel(String titleText, String collectionId,
                                  String createdBy, Date lastModifiedOn,
                                  String description, AccessLevelChangeConfirmer confirmer)
   {
      super(new ParagraphLayout());
      this.title = titleText;
      this.collectionId = collectionId;
      this.createdBy = createdBy;
      this.lastModifiedOn = lastModifiedOn;
      layoutComponents(description, confirmer);
   }

   private void layoutComponents(String description, AccessLevelChangeConfirmer confirmer) {
      setBorder(GuiUtilities.getTitledBorder(title, 5));
      add(new JLabel("Collection ID"));
      add(new JLabel(collectionId));
      // NEW_PARAGRAPH starts a new row, and a component added without it joins the current row, so
      // each label sits beside its value.
      add(new JLabel("Creator/Owner"), ParagraphLayout.NEW_PARAGRAPH);
      add(new JLabel(createdBy));
      // Null for new collections, so the whole row is left out.
      if (lastModifiedOn != null) {
         add(new JLabel("Last modified on"), ParagraphLayout.NEW_PARAGRAPH);
         add(new JLabel(DATE_FORMAT.format(lastModifiedOn)));
      }
      add(new JLabel("Description"), ParagraphLayout.NEW_PARAGRAPH);
      descriptionField = new JTextField(30);
      descriptionField.setText(description);
      add(descriptionField);
      accessPanel = new AccessPanel(confirmer);
      add(accessPanel.getLabel(), ParagraphLayout.NEW_PARAGRAPH);
      add(accessPanel.getEditor());
   }
   
   public String getCollectionId()
   {
      return collectionId;
   }
   
   public String getDescription()
   {
      return descriptionField.getText();
   }
   
   public AccessLevel getAccessLevel()
   {
      return accessPanel.getSelectedAccessLevel();
   }

   /**
    * When the current level is PRIVATE, every level is allowed. Otherwise a fresh set holding only
    * READONLY and PUBLIC is returned, so PRIVATE is not in it.
    */
   public Set getAllowedAccessLevels() {
      if (getAccessLevel() == AccessLevel.PRIVATE) {
         return AccessLevel.getAllAccessLevels();
      }
      Set accessLevels = new HashSet();
      accessLevels.add(AccessLevel.READONLY);
      accessLevels.add(AccessLevel.PUBLIC);
      return accessLevels;
   }
}
