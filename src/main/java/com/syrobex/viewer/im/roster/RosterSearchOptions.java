/*
 * Tests whether a roster contact matches a typed search term on one field, name or department.
 * Each constant's extractValue gathers candidate strings from the contact, and matches returns
 * true when any candidate starts with the term, ignoring case. An empty candidate set or a blank
 * term never matches.
 */
package com.syrobex.viewer.im.roster;

import MelvaVo.RosterContact;
import MelvaVo.ContactInfoPanels;
import MelvaVo.XmppAddressUtils;

import StringUtilities.StringCheck;

import com.google.common.collect.Sets;

import java.util.Set;

public enum RosterSearchOptions
{
	NAME("Name")
	{
		@Override
		public Set extractValue(final RosterContact rosterEntry)
		{
			Set nameField = Sets.newHashSet();
			addNameField(rosterEntry.getFirstName(), nameField);
			addNameField(rosterEntry.getMiddleName(), nameField);
			addNameField(rosterEntry.getLastName(), nameField);
			addNameField(rosterEntry.getFullName(), nameField);
			// When every name part is blank, the unescaped bare address becomes the only
			// candidate, so contacts without names can still be found.
			if (nameField.isEmpty())
			{
				nameField.add(XmppAddressUtils.unescapeBareJid(rosterEntry.getBareAddress()));
			}
			return nameField;
		}

		private void addNameField(final String field, final Set nameFields)
		{
			if (StringCheck.isStringBlank(field))
			{
				return;
			}
			nameFields.add(field);
			// Each name is also split on every non-alphanumeric character so inner words can
			// match: "Mary-Ann Lee" adds "Mary", "Ann" and "Lee" beside the whole string.
			nameFields.addAll(Sets.newHashSet(field.split(nonAlphanumericPattern)));
		}
	},
	DEPARTMENT("Department")
	{
		@Override
		public Set extractValue(final RosterContact rosterEntry)
		{
			String department = ContactInfoPanels.getDepartment(rosterEntry);
			if (StringCheck.isStringBlank(department))
			{
				return Sets.newHashSet();
			}
			return Sets.newHashSet(department);
		}
	};

	private final String label;

	private static final String nonAlphanumericPattern = "[^a-zA-Z0-9]";

	private RosterSearchOptions(final String label)
	{
		this.label = label;
	}

	public abstract Set extractValue(RosterContact rosterEntry);

	public boolean matches(final String searchTerm, final RosterContact rosterEntry)
	{
		Set propertyValues = extractValue(rosterEntry);
		if (propertyValues.isEmpty())
		{
			return false;
		}
		if (StringCheck.isStringBlank(searchTerm))
		{
			return false;
		}
		for (String nameField : (Set<String>) propertyValues)
		{
			if (startsWith(nameField, searchTerm))
			{
				return true;
			}
		}
		return false;
	}

	public String getLabel()
	{
		return label;
	}

	private static boolean startsWith(final String stringToCheck, final String prefix)
	{
		// A null candidate counts as no match instead of throwing.
		return stringToCheck != null && stringToCheck.toLowerCase().startsWith(prefix.toLowerCase());
	}
}
