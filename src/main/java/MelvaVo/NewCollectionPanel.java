/*
 * Panel for creating a teaching collection: it shows a heading and a details panel seeded with a
 * temporary id, and createCollection builds a TeachingCollection from what the details panel
 * holds, stamped with the user name and the current time.
 */
package MelvaVo;

import com.syrobex.datamodels.teachingfile.TeachingCollection;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.util.Date;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

public class NewCollectionPanel extends JPanel {
    /**
     * Shared by all panels and incremented before use, so the first panel's temporary id is
     * generated from 1, the second from 2, and so on.
     */
    private static int collectionCounter = 0;
    private CollectionDetailsPanel detailsPanel;
    private String userName;

    public NewCollectionPanel(String userName, UserContext userContext) {
        this.userName = userName;
        buildUi(userContext);
    }

    private void buildUi(UserContext userContext) {
        setLayout(new BorderLayout());

        JLabel newCollection = new JLabel("Create New Collection", IconLoader.getIcon("collection.png"), SwingConstants.CENTER);
        newCollection.setFont(new Font("Default", Font.BOLD, 20));
        newCollection.setAlignmentX(Component.LEFT_ALIGNMENT);

        JPanel lineBox = new JPanel(new BorderLayout());
        lineBox.setBorder(new EmptyBorder(3, 3, 3, 3));
        lineBox.add(newCollection, BorderLayout.WEST);

        // add the details panel for info information
        detailsPanel = new CollectionDetailsPanel("New Collection Details", TeachingCollection.generateTemporaryId(++collectionCounter), userName, userContext);

        add(BorderLayout.NORTH, lineBox);
        add(BorderLayout.CENTER, detailsPanel);
    }

    public TeachingCollection createCollection() {
        // Each call returns a new object built from the details panel's current values; nothing
        // here keeps it or checks the entered values.
        TeachingCollection col = new TeachingCollection();
        col.setCollectionId(detailsPanel.getCollectionId());
        col.setDescription(detailsPanel.getDescription());
        col.setAccessLevel(detailsPanel.getAccessLevel());
        col.setLastModifiedBy(userName);
        col.setLastModifiedOn(new Date());

        return col;
    }
}
