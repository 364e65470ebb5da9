/*
 * Orders roster contacts by presence, last name or display name, and chains these orders into
 * composite comparators that move to the next key on a tie. Each constant has a typed
 * RosterContact overload plus the raw Object compare, which casts and delegates to it. In every
 * constant, null contacts are decided by getNullCheckCompare before any key is read.
 */
package com.syrobex.viewer.im.model;

import MelvaVo.RosterContact;
import MelvaVo.RosterPresenceComparator;
import MelvaVo.ContactInfoPanels;

import java.util.Comparator;

/**
 * Raw Comparator with a typed RosterContact overload per constant; the Object overload casts, so
 * non-RosterContact input throws ClassCastException.
 */
public enum RosterEntryComparator
    implements Comparator
{
	PRESENCE
	{
		public int compare(RosterContact entryOne, RosterContact entryTwo)
		{
			if (entryOne == null || entryTwo == null)
			{
				return getNullCheckCompare(entryOne, entryTwo);
			}
			// A new RosterPresenceComparator is created per call; the result is whatever
			// comparePresences gives for the two computed presences.
			return new RosterPresenceComparator().comparePresences(entryOne.getComputedRosterPresence(), entryTwo.getComputedRosterPresence());
		}

		@Override
		public int compare(Object objectOne, Object objectTwo)
		{
			return compare((RosterContact) objectOne, (RosterContact) objectTwo);
		}
	},
	LAST_NAME
	{
		public int compare(RosterContact entryOne, RosterContact entryTwo)
		{
			if (entryOne == null || entryTwo == null)
			{
				return getNullCheckCompare(entryOne, entryTwo);
			}
			final String lastNameOne = entryOne.getLastName();
			final String lastNameTwo = entryTwo.getLastName();
			if (lastNameOne == null && lastNameTwo == null)
			{
				return 0;
			}
			if (lastNameOne == null || lastNameTwo == null)
			{
				// Negated, so a missing last name sorts after a present one, the reverse of the
				// null-contact rule: null against "Smith" gets -1 from the helper, then 1.
				return -1 * getNullCheckCompare(lastNameOne, lastNameTwo);
			}
			// Lowercasing makes the order case-insensitive: "adams" and "Adams" give 0, so a chain
			// falls through to the next comparator.
			return lastNameOne.toLowerCase().compareTo(lastNameTwo.toLowerCase());
		}

		@Override
		public int compare(Object objectOne, Object objectTwo)
		{
			return compare((RosterContact) objectOne, (RosterContact) objectTwo);
		}
	},
	COMPUTED_FULL_NAME
	{
		public int compare(RosterContact entryOne, RosterContact entryTwo)
		{
			if (entryOne == null || entryTwo == null)
			{
				return getNullCheckCompare(entryOne, entryTwo);
			}
			String nameOne = ContactInfoPanels.getDisplayName(entryOne);
			String nameTwo = ContactInfoPanels.getDisplayName(entryTwo);
			if (nameOne == null || nameTwo == null)
			{
				// Not negated, unlike LAST_NAME, so a contact without a display name sorts before
				// one that has it.
				return getNullCheckCompare(nameOne, nameTwo);
			}
			return (nameOne.toLowerCase().compareTo(nameTwo.toLowerCase()));
		}

		@Override
		public int compare(Object objectOne, Object objectTwo)
		{
			return compare((RosterContact) objectOne, (RosterContact) objectTwo);
		}
	};

	/**
	 * Presence decides first; last name and then display name break the remaining ties.
	 */
	public static Comparator getPresenceNameComparator()
	{
		return getComparator(PRESENCE, LAST_NAME, COMPUTED_FULL_NAME);
	}

	public static Comparator getNameComparator()
	{
		return getComparator(LAST_NAME, COMPUTED_FULL_NAME);
	}

	/**
	 * The anonymous comparator captures the varargs array, tries the keys in the order given and
	 * returns the first nonzero result, or 0 when every key ties.
	 */
	private static Comparator getComparator(final RosterEntryComparator... comparators)
	{
		return new Comparator()
		{
			public int compare(RosterContact entryOne, RosterContact entryTwo)
			{
				for (RosterEntryComparator comparator : comparators)
				{
					int result = comparator.compare(entryOne, entryTwo);
					if (result != 0)
					{
						return result;
					}
				}
				return 0;
			}

			@Override
			public int compare(Object objectOne, Object objectTwo)
			{
				return compare((RosterContact) objectOne, (RosterContact) objectTwo);
			}
		};
	}

	/**
	 * Returns -1 whenever the first argument is null, including when both are; otherwise 1 if only
	 * the second is null, else 0.
	 */
	private static int getNullCheckCompare(final Object objectOne, final Object objectTwo)
	{
		if (objectOne == null)
		{
			return -1;
		}
		else if (objectTwo == null)
		{
			return 1;
		}
		return 0;
	}
}
