/*
 * Holds a grid size, an ordered list of mammography view descriptors and an optional display name,
 * on top of the modifiers kept by AbstractViewSet. Callers pass chronology keys to create or
 * createNamed, which turn them into internal MammographyViewKey descriptors through
 * KEY_TO_DESCRIPTOR. getViewKeys turns the stored descriptors back through DESCRIPTOR_TO_KEY. In
 * both directions, MammographyConverters maps laterality, view type, modifiers and label.
 * checkValid and isInvalid test whether the descriptor count fills the grid.
 */
package MelvaVo;

import DataStructures.CollectionUtilities;

import com.syrobex.datamodels.dicom.mammography.MammographyView;
import com.syrobex.viewer.layout.protocol.definition.StepDefinitionUtils;
import com.syrobex.viewer.layout.protocol.mammography.InternalMammographyView;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.collections.Transformer;

public class MammographyViewSet extends AbstractViewSet
{
	private final GridSize criteria;
	/**
	 * Stored as MammographyViewKey descriptors, in the order given.
	 */
	private final List descriptors;
	private final String displayName;

	/**
	 * Adapts toDescriptor to a commons-collections Transformer for CollectionUtilities.collect;
	 * the cast throws ClassCastException for any other element type.
	 */
	private static final Transformer KEY_TO_DESCRIPTOR = new Transformer()
	{
		@Override
		public Object transform(Object o)
		{
			return toDescriptor((MammographyViewChronologyKey) o);
		}
	};

	private static final Transformer DESCRIPTOR_TO_KEY = new Transformer()
	{
		@Override
		public Object transform(Object o)
		{
			return toKey((MammographyViewKey) o);
		}
	};

	public static MammographyViewSet create(GridSize criteria, List viewKeys, Set modifiers)
		throws ViewCreationException
	{
		// A null display name makes getDisplayName build a label instead.
		return MammographyViewSet.createNamed(criteria, viewKeys, modifiers, null);
	}

	public static MammographyViewSet createNamed(GridSize criteria, List viewKeys, Set modifiers, String displayName)
		throws ViewCreationException
	{
		List finalViewKeys = CollectionUtilities.collect(viewKeys, KEY_TO_DESCRIPTOR);
		Set finalModifiers = MammographyConverters.toModifierSet(modifiers);
		return new MammographyViewSet(criteria,
			finalViewKeys,
			CollectionUtilities.finalSet(finalModifiers),
			displayName);
	}

	public MammographyViewSet(GridSize criteria, List descriptors, Set modifiers)
	{
		this(criteria, descriptors, modifiers, null);
	}

	public MammographyViewSet(GridSize criteria, List descriptors, Set modifiers, String displayName)
	{
		super(modifiers);

		this.criteria = criteria;
		this.displayName = displayName;
		this.descriptors = CollectionUtilities.finalList(descriptors);
	}

	public GridSize getCriteria()
	{
		return criteria;
	}

	public List getViewKeys() throws LayoutException
	{
		return CollectionUtilities.collect(descriptors, DESCRIPTOR_TO_KEY);
	}

	/**
	 * Throws when the views do not fill the grid.
	 */
	public void checkValid() throws LayoutException
	{
		// E.g. a 2 by 2 grid needs exactly four descriptors; three or five throw.
		if (descriptors.size() != criteria.getRows() * criteria.getColumns())
		{
			throw new LayoutException("The number of views does not match the grid size");
		}
	}

	public boolean isInvalid()
	{
		try
		{
			checkValid();
			// The conversion back to keys is also tried, so the set counts as invalid if either
			// the count check or that conversion throws LayoutException.
			getViewKeys();
			return false;
		}
		catch (LayoutException e)
		{
			return true;
		}
	}


	public String getDisplayName()
	{
		// An explicit name wins; otherwise the label is rebuilt from this set's contents on each
		// call.
		if (displayName != null)
		{
			return displayName;
		}
		else
		{
			return MammographyLabelBuilder.buildViewLabel(this);
		}
	}

	@Override
	public boolean isEmpty()
	{
		for (Object descriptor : descriptors)
		{
			final MammographyViewKey osDescriptor = (MammographyViewKey) descriptor;
			final ChronologyTag chronologyTag = MammographyConverters.toChronologyTag(osDescriptor.getLabel());
			// Returns true as soon as one descriptor's label maps to the CURRENT chronology tag;
			// an empty list gives false.
			if (PriorKeys.CURRENT.equals(chronologyTag))
			{
				return true;
			}
		}
		return false;
	}

	@Override
	public int getCount()
	{
		// The same shared default for every instance, independent of the descriptors.
		return StepDefinitionUtils.defaultCount;
	}

	/**
	 * The option names of a step, as its constructor takes them.
	 */
	public static Set getOptions(AbstractViewSet step)
	{
		return MammographyConverters.toModifierSet(step.getKeys());
	}

	public static List viewDescriptorsOf(MammographyViewSet viewSet)
	{
		// Returns the stored list itself, still as descriptors rather than converted keys.
		return viewSet.descriptors;
	}

	@java.lang.Override
	public int hashCode()
	{
		final int prime = 31;
		// The display name is left out of both hashCode and equals, so sets that differ only by
		// name are equal; both methods use the same fields.
		int result = super.hashCode();
		result = prime * result + ((criteria == null) ? 0 : criteria.hashCode());
		result = prime * result + ((descriptors == null) ? 0 : descriptors.hashCode());
		return result;
	}

	@java.lang.Override
	public boolean equals(Object obj)
	{
		if (this == obj)
		{
			return true;
		}
		if (!super.equals(obj))
		{
			return false;
		}
		// Requires an exact class match, so a subclass instance never equals a plain instance.
		if (getClass() != obj.getClass())
		{
			return false;
		}
		MammographyViewSet other = (MammographyViewSet) obj;
		if (criteria == null)
		{
			if (other.criteria != null)
			{
				return false;
			}
		}
		else if (!criteria.equals(other.criteria))
		{
			return false;
		}
		if (descriptors == null)
		{
			if (other.descriptors != null)
			{
				return false;
			}
		}
		else if (!descriptors.equals(other.descriptors))
		{
			return false;
		}
		return true;
	}

	private static MammographyViewChronologyKey buildKey(MammographyViewKey osDescriptor)
	{
		final ChronologyTag chronologyTag = MammographyConverters.toChronologyTag(osDescriptor.getLabel());
		return new MammographyViewChronologyKey(toMammographyView(osDescriptor.getView()), chronologyTag);
	}

	private static MammographyView toMammographyView(InternalMammographyView osDescriptorView)
	{
		return MammographyView.create(MammographyConverters.toLaterality(osDescriptorView.getLaterality()), MammographyConverters.toView(
			osDescriptorView.getView()), new HashSet(MammographyConverters.toPublicModifiers(osDescriptorView.getModifiers())));
	}

	private static MammographyViewKey buildDescriptor(MammographyViewChronologyKey viewKey)
	{
		return new MammographyViewKey(toInternalView(viewKey.getView()), MammographyConverters.toInternalLabel(viewKey.getViewSide()));
	}

	private static InternalMammographyView toInternalView(MammographyView view)
	{
		// Modifiers are copied into a new HashSet before the internal view is built.
		final HashSet internalModifiers = new HashSet(MammographyConverters.toInternalModifiers(view.getModifiers()));
		return new InternalMammographyView(MammographyConverters.toInternalLaterality(view.getLaterality()),
			MammographyConverters.toInternalViewType(view.getView()), internalModifiers);
	}

	public static MammographyViewKey toDescriptor(MammographyViewChronologyKey mammographyViewKey)
	{
		return buildDescriptor(mammographyViewKey);
	}

	public static MammographyViewChronologyKey toKey(MammographyViewKey mammographyViewDescriptor)
	{
		return buildKey(mammographyViewDescriptor);
	}
}
