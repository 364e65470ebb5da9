package MelvaVo;

import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.collect.Collections2;
import com.google.common.collect.LinkedHashMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Multimap;
import com.google.common.collect.Sets;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Groups the roster's contacts: by roster group for the contact tables, and into the host list
 * of the roster's tool bar (all online users, then one entry per group).
 */
public class ModelGrouper
{
    public static final Predicate ALL_USERS = Predicates.alwaysTrue();

    /** One key per person: a contact listed in several groups counts once. */
    public static final Function uniqueGrouping = new Function() {
        @Override
        public Object apply(Object contact)
        {
            return ((RosterContact) contact).getBareAddress();
        }
    };

    private static final Function GROUP = new Function() {
        @Override
        public Object apply(Object contact)
        {
            String group = ((RosterContact) contact).getGroup();
            // A contact without a group is filed under "". This also keeps null out of the TreeSet
            // in getUserNames, and "" sorts first.
            return group == null ? "" : group;
        }
    };

    /** The contacts by roster group, groups in the order they first appear. */
    public static Multimap group(List contacts)
    {
        // Groups keep the order in which they first appear, and a contact repeated within one
        // group is kept once.
        Multimap groups = LinkedHashMultimap.create();
        for (Iterator it = contacts.iterator(); it.hasNext();) {
            Object contact = it.next();
            groups.put(GROUP.apply(contact), contact);
        }
        return groups;
    }

    public static Collection filter(Collection contacts, Predicate filter)
    {
        // Copied into a list because Collections2.filter returns a live view of the source
        // collection.
        return Lists.newArrayList(Collections2.filter(contacts, filter));
    }

    /** The distinct keys of the contacts. */
    public static Collection filter(Collection contacts, Function grouping)
    {
        // Keeps the first-seen order of the keys and drops repeats, so a contact listed in two
        // groups yields one bare address.
        return Sets.newLinkedHashSet(Collections2.transform(contacts, grouping));
    }

    /** The contacts of one roster group. */
    public static Predicate forUser(String group)
    {
        // Contacts without a group match forUser(""), never forUser(null).
        return Predicates.compose(Predicates.equalTo(group), GROUP);
    }

    /** The roster groups of the contacts, sorted. */
    public static List getUserNames(List contacts)
    {
        // The TreeSet sorts the group names and drops duplicates.
        Set names = Sets.newTreeSet(Collections2.transform(contacts, GROUP));
        return Lists.newArrayList(names);
    }
}
