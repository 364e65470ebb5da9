/*
 * Stubs a user search manager that offers one search service with a three-field text form and
 * keeps whatever answer form is submitted to it. A chat connection is overridden to hand out that
 * stub, and its user is granted every privilege. The searcher gets a feature set with the search
 * feature switched on. After a search for a hyphenated term, the test reads the last-name values
 * from the submitted answer and expects the two parts of the term.
 */
package MelvaVo;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.syrobex.datamodels.user.Privilege;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smackx.Form;
import org.jivesoftware.smackx.FormField;
import org.jivesoftware.smackx.ReportedData;
import org.jivesoftware.smackx.search.UserSearchManager;
import org.junit.jupiter.api.Test;

/**
 * The remote roster search fills the server's search form from the typed term.
 */
class RosterSearcherTest {

    @Test
    void everyPartOfATermWithASeparatorIsSent() throws Exception {
        // Holds the submitted answer so the assertion can read it after the anonymous manager has
        // run.
        final Form[] sent = new Form[1];
        final UserSearchManager manager = new UserSearchManager(new XMPPConnection("chat")) {
            public Collection getSearchServices() {
                return Collections.singletonList("search.chat");
            }

            // A fresh form on each call, with every field a single-line text field, including the
            // last-name field that is checked below.
            public Form getSearchForm(String service) {
                Form form = new Form(Form.TYPE_FORM);
                for (String name : new String[] {"username", "first-name", "last-name"}) {
                    FormField field = new FormField(name);
                    field.setType(FormField.TYPE_TEXT_SINGLE);
                    form.addField(field);
                }
                return form;
            }

            // Results come back empty because only the submitted answer matters.
            public ReportedData getSearchResults(Form answer, String service) {
                sent[0] = answer;
                return new ReportedData();
            }
        };
        ChatConnection connection = new ChatConnection(new NameSource() {
            public String getDescription() {
                return "Robin";
            }

            public String getName() {
                return "robin";
            }

            // Answers true for any privilege, so no privilege check can stop the search.
            public boolean grants(Privilege privilege) {
                return true;
            }
        }, null) {
            public UserSearchManager createUserSearchManager() {
                return manager;
            }
        };
        RosterSearcher searcher = new RosterSearcher(connection);
        // The first map marks the search feature as present; the second map is empty.
        searcher.setFeatures(new ServerFeatureSet(Collections.singletonMap(RosterFeature.SYROBEX_SEARCH_FEATURE, Boolean.TRUE),
                Collections.EMPTY_MAP));

        searcher.searchRoster("jean-luc");

        List values = new ArrayList();
        // Form field values come as a raw Iterator, so they are copied into a list to compare
        // against List.of.
        for (Iterator it = sent[0].getField("last-name").getValues(); it.hasNext();) {
            values.add(it.next());
        }
        // The term "jean-luc" is expected to reach the last-name field as the two values "jean"
        // and "luc".
        assertEquals(List.of("jean", "luc"), values);
    }
}
