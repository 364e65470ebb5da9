package DataStructures;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.Predicate;
import org.apache.commons.collections.Transformer;

import com.google.common.base.Function;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMap;

/**
 * Helpers that build new collections from others. The "final" collections are unmodifiable
 * copies: later changes to what was passed in do not reach them.
 */
public final class CollectionUtilities
{
    /** Transforms an object to its toString value. */
    public static final Transformer TO_STRING_TRANSFORMER = new Transformer()
    {
        public Object transform(Object input)
        {
            // A null input becomes "null" instead of throwing.
            return String.valueOf(input);
        }
    };

    /** Transforms an object to itself. */
    public static final Transformer IDENTITY_TRANSFORMER = new Transformer()
    {
        public Object transform(Object input)
        {
            return input;
        }
    };

    private CollectionUtilities()
    {
    }

    public static <T> List<T> finalList(Collection<? extends T> items)
    {
        // The items are copied before being wrapped, so later changes to the collection do not
        // show. The elements themselves are shared.
        return Collections.unmodifiableList(new ArrayList<T>(items));
    }

    @SafeVarargs
    public static <T> List<T> finalList(T... items)
    {
        return finalList(Arrays.asList(items));
    }

    public static <T> Set<T> finalSet(Collection<? extends T> items)
    {
        // LinkedHashSet drops repeats and keeps the order in which items are first seen.
        return Collections.unmodifiableSet(new LinkedHashSet<T>(items));
    }

    @SafeVarargs
    public static <T> Set<T> finalSet(T... items)
    {
        return finalSet(Arrays.asList(items));
    }

    public static <K, V> Map<K, V> finalMap(Map<? extends K, ? extends V> map)
    {
        return Collections.unmodifiableMap(new LinkedHashMap<K, V>(map));
    }

    /** A map of the given keys and values: key, value, key, value... */
    public static <K, V> Map<K, V> finalMap(Object... keysAndValues)
    {
        // pairs builds a fresh map, so wrapping it is enough. For a repeated key the later value
        // wins.
        return Collections.unmodifiableMap(CollectionUtilities.<K, V>pairs(keysAndValues));
    }

    public static <K, V> Map<K, V> finalLinkedHashMap(Map<? extends K, ? extends V> map)
    {
        return finalMap(map);
    }

    public static <K, V> Map<K, V> finalLinkedHashMap(Object... keysAndValues)
    {
        return finalMap(keysAndValues);
    }

    /** An immutable map of the given keys and values: key, value, key, value... */
    public static <K, V> ImmutableMap<K, V> immutableMap(Object... keysAndValues)
    {
        // ImmutableMap.copyOf throws NullPointerException for a null key or value, unlike
        // finalMap.
        return ImmutableMap.copyOf(CollectionUtilities.<K, V>pairs(keysAndValues));
    }

    @SuppressWarnings("unchecked")
    private static <K, V> Map<K, V> pairs(Object... keysAndValues)
    {
        // An odd count would leave the last key without a value, and index i + 1 would run past
        // the end.
        if (keysAndValues.length % 2 != 0)
        {
            throw new IllegalArgumentException("Keys and values must come in pairs");
        }
        Map<K, V> map = new LinkedHashMap<K, V>();
        for (int i = 0; i < keysAndValues.length; i += 2)
        {
            // The casts are unchecked, so a wrong type only fails later, when the value is read.
            map.put((K) keysAndValues[i], (V) keysAndValues[i + 1]);
        }
        return map;
    }

    /** The transformer's value of each item, in order. */
    public static List collect(Collection items, Transformer transformer)
    {
        List result = new ArrayList(items.size());
        for (Iterator i = items.iterator(); i.hasNext();)
        {
            result.add(transformer.transform(i.next()));
        }
        return result;
    }

    public static <F, T> List<T> collect(Collection<? extends F> items, Function<? super F, ? extends T> function)
    {
        List<T> result = new ArrayList<T>(items.size());
        for (F item : items)
        {
            result.add(function.apply(item));
        }
        return result;
    }

    /** The transformer's value of each item, in order, leaving out the null values. */
    public static List collectIgnoreNull(Collection items, Transformer transformer)
    {
        List result = collect(items, transformer);
        // Removing with a singleton collection removes every null, not only the first.
        result.removeAll(Collections.singleton(null));
        return result;
    }

    public static <F, T> List<T> collectIgnoreNull(Collection<? extends F> items, Function<? super F, ? extends T> function)
    {
        List<T> result = collect(items, function);
        result.removeAll(Collections.singleton(null));
        return result;
    }

    /** The items that the predicate accepts, in order. */
    public static ArrayList filter(Collection items, Predicate predicate)
    {
        ArrayList result = new ArrayList();
        for (Iterator i = items.iterator(); i.hasNext();)
        {
            Object item = i.next();
            if (predicate.evaluate(item))
            {
                result.add(item);
            }
        }
        return result;
    }

    public static <T> ArrayList<T> filter(Collection<? extends T> items, com.google.common.base.Predicate<? super T> predicate)
    {
        ArrayList<T> result = new ArrayList<T>();
        for (T item : items)
        {
            if (predicate.apply(item))
            {
                result.add(item);
            }
        }
        return result;
    }

    /** The entries of the map that the predicate accepts (it is given each Map.Entry), in order. */
    public static Map filter(Map map, Predicate predicate)
    {
        Map result = new LinkedHashMap();
        for (Iterator i = map.entrySet().iterator(); i.hasNext();)
        {
            Map.Entry entry = (Map.Entry) i.next();
            if (predicate.evaluate(entry))
            {
                result.put(entry.getKey(), entry.getValue());
            }
        }
        return result;
    }

    /** The items other than those equal to the given value (which may be null), in order. */
    public static <T> List<T> filterOut(Collection<? extends T> items, Object value)
    {
        List<T> result = new ArrayList<T>();
        for (T item : items)
        {
            // A null value is matched by identity. Otherwise value.equals is called, so the items
            // may be null.
            if (value == null ? item != null : !value.equals(item))
            {
                result.add(item);
            }
        }
        return result;
    }

    /** A sorted copy of the items, in their natural order. */
    public static <T> List<T> sort(Collection<? extends T> items)
    {
        // A null comparator means natural order, so the items must be Comparable or the sort
        // throws ClassCastException.
        return sort(items, null);
    }

    /** A sorted copy of the items. */
    @SuppressWarnings("unchecked")
    public static <T> List<T> sort(Collection<? extends T> items, Comparator<? super T> comparator)
    {
        // The input is copied, so it is left unchanged. Collections.sort is stable, so equal items
        // keep their order.
        List<T> result = new ArrayList<T>(items);
        Collections.sort(result, comparator);
        return result;
    }

    /** A copy of the items in reverse order. */
    public static <T> List<T> reverse(Collection<? extends T> items)
    {
        List<T> result = new ArrayList<T>(items);
        Collections.reverse(result);
        return result;
    }

    /** The items grouped in lists by the transformer's value, keys in the order first seen. */
    public static Map groupRelated(Collection items, Transformer keyTransformer)
    {
        return groupRelated(items, keyTransformer, IDENTITY_TRANSFORMER);
    }

    /** The value transformer's values grouped in lists by the key transformer's value. */
    public static Map groupRelated(Collection items, Transformer keyTransformer, Transformer valueTransformer)
    {
        Map result = new LinkedHashMap();
        for (Iterator i = items.iterator(); i.hasNext();)
        {
            Object item = i.next();
            Object key = keyTransformer.transform(item);
            // A missing group is created on first sight of its key. A null key also works, because
            // LinkedHashMap allows it.
            List group = (List) result.get(key);
            if (group == null)
            {
                group = new ArrayList();
                result.put(key, group);
            }
            group.add(valueTransformer.transform(item));
        }
        return result;
    }

    /** Each item by the key transformer's value; a later item with the same key wins. */
    public static Map createMap(Collection items, Transformer keyTransformer)
    {
        return createMap(items, keyTransformer, IDENTITY_TRANSFORMER);
    }

    /** Each value transformer's value by the key transformer's value. */
    public static Map createMap(Collection items, Transformer keyTransformer, Transformer valueTransformer)
    {
        Map result = new LinkedHashMap();
        for (Iterator i = items.iterator(); i.hasNext();)
        {
            Object item = i.next();
            // For a repeated key the later value replaces the earlier one, but the key keeps its
            // first position.
            result.put(keyTransformer.transform(item), valueTransformer.transform(item));
        }
        return result;
    }

    /** Each item by the key function's value, in a map the caller may change; a later item with the same key wins. */
    public static <F, K> Map<K, F> createMap(Collection<? extends F> items, Function<? super F, ? extends K> keyFunction)
    {
        // The result is copied into a LinkedHashMap so the caller can change it. The inner
        // ImmutableMap still throws NullPointerException for a null key or item.
        return new LinkedHashMap<K, F>(createMap(items, keyFunction, com.google.common.base.Functions.<F>identity()));
    }

    /** Each value function's value by the key function's value; a later item with the same key wins. */
    public static <F, K, V> ImmutableMap<K, V> createMap(Collection<? extends F> items,
        Function<? super F, ? extends K> keyFunction, Function<? super F, ? extends V> valueFunction)
    {
        Map<K, V> result = new LinkedHashMap<K, V>();
        for (F item : items)
        {
            result.put(keyFunction.apply(item), valueFunction.apply(item));
        }
        // A LinkedHashMap is filled first so that a repeated key overwrites its value instead of
        // failing at build time. copyOf keeps that order.
        return ImmutableMap.copyOf(result);
    }

    /** The value function's values grouped by the key function's value, in order. */
    public static <F, K, V> ImmutableListMultimap<K, V> createListMultiMap(Collection<? extends F> items,
        Function<? super F, ? extends K> keyFunction, Function<? super F, ? extends V> valueFunction)
    {
        ImmutableListMultimap.Builder<K, V> builder = ImmutableListMultimap.builder();
        for (F item : items)
        {
            // The builder keeps repeated values and puts each key's values in input order. It
            // rejects null keys and values.
            builder.put(keyFunction.apply(item), valueFunction.apply(item));
        }
        return builder.build();
    }

    /** The map with keys and values swapped. */
    public static <K, V> Map<V, K> inverseMap(Map<K, V> map)
    {
        Map<V, K> result = new LinkedHashMap<V, K>();
        for (Map.Entry<K, V> entry : map.entrySet())
        {
            // When values repeat, the last key for a value wins, so the inverse can have fewer
            // entries.
            result.put(entry.getValue(), entry.getKey());
        }
        return result;
    }

    /** The items of the first collection that are not in the second, in order. */
    public static <T> List<T> removeAll(Collection<? extends T> items, Collection<?> toRemove)
    {
        List<T> result = new ArrayList<T>(items);
        // Every occurrence of each item found in toRemove is dropped.
        result.removeAll(toRemove);
        return result;
    }

    /** The items of the first collection that are also in the second, in order. */
    public static <T> List<T> intersection(Collection<? extends T> items, Collection<?> others)
    {
        List<T> result = new ArrayList<T>(items);
        // Repeats in items are kept when the item is in others.
        result.retainAll(others);
        return result;
    }

    /** The items of the first collection, then those of the second that are not in the first. */
    public static <T> List<T> union(Collection<? extends T> first, Collection<? extends T> second)
    {
        List<T> result = new ArrayList<T>(first);
        for (T item : second)
        {
            // Repeats in the first collection are kept, and those in the second are dropped. For
            // example, [a, a] and [b, b, a] give [a, a, b].
            if (!result.contains(item))
            {
                result.add(item);
            }
        }
        return result;
    }

    /** The items followed by the added ones. */
    public static <T> List<T> addAll(Collection<? extends T> items, T[] added)
    {
        List<T> result = new ArrayList<T>(items);
        result.addAll(Arrays.asList(added));
        return result;
    }

    /** The items without repeats, each where it is first seen. */
    public static <T> List<T> removeDuplicates(Collection<? extends T> items)
    {
        // Repeats are judged by equals and hashCode.
        return new ArrayList<T>(new LinkedHashSet<T>(items));
    }

    /** The items of all the collections, in order. */
    public static <T> List<T> flatten(Collection<? extends Collection<? extends T>> collections)
    {
        List<T> result = new ArrayList<T>();
        for (Collection<? extends T> collection : collections)
        {
            result.addAll(collection);
        }
        return result;
    }

    @SafeVarargs
    public static <T> List<T> flattenArray(Collection<? extends T>... collections)
    {
        return flatten(Arrays.asList(collections));
    }

    /** Splits the items into consecutive lists of the given lengths: the reverse of flatten. */
    public static List<List> unflatten(List lengths, List items)
    {
        List<List> result = new ArrayList<List>();
        int start = 0;
        for (Iterator i = lengths.iterator(); i.hasNext();)
        {
            int length = ((Number) i.next()).intValue();
            // Each group is copied, so it does not depend on items. Lengths adding up to more than
            // the items make subList throw, and items past the total are left out. For example,
            // lengths [2, 1] and items [a, b, c, d] give [[a, b], [c]].
            result.add(new ArrayList(items.subList(start, start + length)));
            start += length;
        }
        return result;
    }
}
