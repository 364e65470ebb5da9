/*
 * Collects value collections under label paths of length zero to three, then builds a nested
 * FilterableList tree that mirrors those paths. Each store call records the values under the full
 * path and adds the path's labels to nested LinkedHashMaps, so insertion order is kept at every
 * level. build walks those maps and attaches the stored values to each node, or an empty list
 * where a path is only an intermediate step. When convertOptions is set, compatible view sets are
 * swapped for chest-wall variants before they are stored.
 */
package MelvaVo;

import com.syrobex.viewer.layout.protocol.StepOption;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Builds up a tree of values keyed by paths of labels, part by part, in an
 * independent and reusable manner.
 *
 */
public class OptionTreeBuilder {
    /**
     * Nested maps in which each key is a Labeled and each value is the map of its children; leaves
     * hold empty maps.
     */
    private final Map tree;
    /**
     * Keyed by path lists compared with List.equals, so two paths with equal labels in the same
     * order collide.
     */
    private final Map valuesByPath;
    private final boolean convertOptions;

    public OptionTreeBuilder() {
        this(false);
    }

    public OptionTreeBuilder(boolean convertOptions) {
        tree = new LinkedHashMap();
        valuesByPath = new LinkedHashMap();
        this.convertOptions = convertOptions;
    }

    /**
     * Can be called repeatedly; each call builds new nodes from the current state, starting at the
     * empty root path.
     */
    public FilterableList build() {
        return buildNode(Collections.EMPTY_LIST, tree);
    }

    public void addRootValues(KeyedSet... values) {
        store(Collections.EMPTY_LIST, Arrays.asList(values));
    }

    public void addValues(Labeled key, KeyedSet... values) {
        store(Arrays.asList(key), Arrays.asList(values));
    }

    public void addValuesForPair(Labeled key1, Labeled key2, KeyedSet... values) {
        store(Arrays.asList(key1, key2), Arrays.asList(values));
    }

    public void addCollectionForPair(Labeled key1, Labeled key2, Collection values) {
        store(Arrays.asList(key1, key2), values);
    }

    public void addCollectionForTriple(Labeled key1, Labeled key2, Labeled key3, Collection values) {
        store(Arrays.asList(key1, key2, key3), values);
    }

    public void addValuesForTriple(Labeled key1, Labeled key2, Labeled key3, KeyedSet... values) {
        store(Arrays.asList(key1, key2, key3), Arrays.asList(values));
    }

    private void store(List path, Collection values) {
        // Each path can be stored only once. Calling addValues(a) twice throws, while addValues(a)
        // followed by addValuesForPair(a, b) is allowed and gives node a a child b.
        if (valuesByPath.containsKey(path)) {
            throw new IllegalArgumentException("Duplicate entry for " + path);
        }

        if (convertOptions) {
            values = convertValues(values);
        }

        valuesByPath.put(path, values);
        insertPath(tree, path);
    }

    /**
     * Keeps the order and size of the input; only AbstractViewSet values compatible with
     * CHEST_WALL are replaced.
     */
    private List convertValues(Collection values) {
        List result = new ArrayList(values.size());
        for (KeyedSet value : (Collection<KeyedSet>) values) {
            if (value instanceof AbstractViewSet
                && MammographyStepCompatibility.isCompatible(value, StepOption.CHEST_WALL)) {
                result.add(MammographyStepCompatibility.withOption(
                    (AbstractViewSet) value, StepOption.CHEST_WALL));
            } else {
                result.add(value);
            }
        }

        return result;
    }

    private void insertPath(Map tree, List path) {
        // An empty path adds no node, because root values belong to the top-level map itself.
        if (path.size() == 0) {
            return;
        }

        Labeled key = (Labeled) path.get(0);
        List tail = path.subList(1, path.size());

        // Existing child maps are reused, so shared prefixes merge: storing (a, b) and (a, c)
        // leaves one node a with children b and c.
        if (!tree.containsKey(key)) {
            tree.put(key, new LinkedHashMap());
        }

        insertPath((Map) tree.get(key), tail);
    }

    /**
     * Recurses depth first. Each child path is a fresh list equal to a stored path, so the
     * valuesByPath lookup finds it.
     */
    private FilterableList buildNode(List path, Map node) {
        Collection values = (Collection) valuesByPath.get(path);

        // Nodes that were only intermediate steps and never stored directly get no values.
        if (values == null) {
            values = Collections.EMPTY_LIST;
        }

        Map children = new LinkedHashMap();

        for (Labeled childKey : (Set<Labeled>) node.keySet()) {
            List childPath = new ArrayList(path);
            childPath.add(childKey);

            children.put(childKey, buildNode(childPath, (Map) node.get(childKey)));
        }

        return new ImageGroupMap(values, children);
    }
}
