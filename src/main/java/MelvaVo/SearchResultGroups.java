/*
 * Turns search data models into read-only groups, one per model, each holding that model's
 * getAllDataModels result. Callers can take the groups, the first entry of each group, or every
 * entry flattened in group order.
 */
package MelvaVo;

import DataStructures.CollectionUtilities;

import com.syrobex.viewer.dicomsearch.DicomSearchDataModel;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.collections.Transformer;

public final class SearchResultGroups
{
	private final List groups;

	public SearchResultGroups(final List dataModels)
	{
		groups = normalize(dataModels);
	}

	@SuppressWarnings("unchecked")
	public List getFirstModels()
	{
		final Transformer first = new Transformer()
		{
			public Object transform(final Object object)
			{
				final List l = (List) object;
				// An empty group throws IndexOutOfBoundsException here, because get(0) is called
				// without a size check.
				return l.get(0);
			}
		};
		return Collections.unmodifiableList(CollectionUtilities.collect(groups, first));
	}

	public List getGroups()
	{
		return groups;
	}

	@SuppressWarnings("unchecked")
	public List getAllModels()
	{
		// Groups are appended in order, so groups [a, b] and [c] give [a, b, c].
		final List all = new LinkedList();
		final Iterator it = groups.iterator();
		while (it.hasNext())
		{
			final List l = (List) it.next();
			all.addAll(l);
		}
		return Collections.unmodifiableList(all);
	}

	@SuppressWarnings("unchecked")
	private static List normalize(final List dataModels)
	{
		final Transformer group = new Transformer()
		{
			public Object transform(final Object object)
			{
				final DicomSearchDataModel model = (DicomSearchDataModel) object;
				final List resultSet = model.getAllDataModels();
				// Wraps rather than copies, so each group is a read-only view of the list the
				// model returned.
				return Collections.unmodifiableList(resultSet);
			}
		};

		return Collections.unmodifiableList(CollectionUtilities.collect(dataModels, group));
	}
}
