/*
 * Maps group types (NameFormatter values) by upper-cased name, by label and by each of their
 * modalities. Lookups fall back to NameFormatter.UNKNOWN instead of returning null. One shared
 * instance is created at class load and filled with the default types by the static block, and
 * register can add more later. A later registration replaces any earlier entry with the same key
 * in each map.
 */
package MelvaVo;

import DataStructures.CollectionUtilities;

import StringUtilities.StringJoin;

import com.syrobex.lib.dicomtools.Modality;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ModalityRegistry
{

    public ModalityRegistry()
    {
        byName = new HashMap();
        byUpperCaseName = new HashMap();
        byModality = new HashMap();
    }

    public static ModalityRegistry getInstance()
    {
        return INSTANCE;
    }

    private void registerDefaults()
    {
        register(NameFormatter.CT);
        register(NameFormatter.ES);
        register(NameFormatter.MG);
        register(NameFormatter.MR);
        register(NameFormatter.NM);
        register(NameFormatter.OT);
        register(NameFormatter.PT);
        register(NameFormatter.MR);
        register(NameFormatter.RF);
        register(NameFormatter.US);
        register(NameFormatter.XA);
        register(NameFormatter.XRAY);
    }

    public void register(NameFormatter type)
    {
        // The maps use different keys: byUpperCaseName uses getName, while byName uses getLabel.
        // So findByName matches labels exactly, not names.
        byUpperCaseName.put(type.getName().toUpperCase(), type);
        byName.put(type.getLabel(), type);
        for(Modality modality : (Set<Modality>)type.getModalities())
            byModality.put(modality, type);

    }

    /**
     * Returns UNKNOWN first, then the registered types sorted by NameFormatter.comparator(), as a
     * read-only list. UNKNOWN is added here and is never put in the maps.
     */
    public List getAll()
    {
        Collection result = byUpperCaseName.values();
        if(result == null)
        {
            return Collections.singletonList(NameFormatter.UNKNOWN);
        } else
        {
            List values = sortedCopy(result);
            values.add(0, NameFormatter.UNKNOWN);
            return Collections.unmodifiableList(values);
        }
    }

    /**
     * Copies into a LinkedList so the sort and the insert at index 0 work on a list of their own
     * rather than on the map's values view.
     */
    private List sortedCopy(Collection collection)
    {
        LinkedList list = new LinkedList(collection);
        Collections.sort(list, NameFormatter.comparator());
        return list;
    }

    public NameFormatter findByName(String name)
    {
        return orUnknown((NameFormatter)byName.get(name));
    }

    /**
     * A null name gives UNKNOWN instead of reaching toUpperCase and throwing NullPointerException.
     */
    public NameFormatter findIgnoringCase(String name)
    {
        if(name == null)
            return NameFormatter.UNKNOWN;
        else
            return orUnknown((NameFormatter)byUpperCaseName.get(name.toUpperCase()));
    }

    public NameFormatter findByModality(Modality modality)
    {
        return orUnknown((NameFormatter)byModality.get(modality));
    }

    public static NameFormatter forModality(Modality modality)
    {
        return getInstance().findByModality(modality);
    }

    /**
     * Finds a type whose modality names equal the given set regardless of order and case. Both
     * sides are sorted case-insensitively, joined with spaces and upper-cased, so {"mr", "CT"}
     * becomes "CT MR" and matches a type whose names are {"CT", "MR"}. UNKNOWN, first in getAll,
     * is compared as well, and UNKNOWN is returned when nothing matches.
     */
    public NameFormatter findByNames(Set names)
    {
        String stringToFind = StringJoin.collectionJoin(CollectionUtilities.sort(names, String.CASE_INSENSITIVE_ORDER), " ").toUpperCase();
        for(NameFormatter groupType : (List<NameFormatter>)getAll())
        {
            if(stringToFind.equals(StringJoin.collectionJoin(CollectionUtilities.sort(groupType.getModalityNames(), String.CASE_INSENSITIVE_ORDER), " ").toUpperCase()))
                return groupType;
        }
        return NameFormatter.UNKNOWN;
    }

    private static NameFormatter orUnknown(NameFormatter type)
    {
        return type != null ? type : NameFormatter.UNKNOWN;
    }

    /**
     * This is declared before the static block, and static initializers run in textual order, so
     * the instance already exists when registerDefaults is called on it.
     */
    private static final ModalityRegistry INSTANCE = new ModalityRegistry();
    private Map byName;
    private Map byUpperCaseName;
    private Map byModality;

    static 
    {
        INSTANCE.registerDefaults();
    }

}
