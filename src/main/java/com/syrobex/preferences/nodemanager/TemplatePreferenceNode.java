/*
 * Exposes a RoamingTemplate as a preference node. It wraps the template in a key-value provider
 * whose get, key listing, put and remove each forward straight to the template, and
 * GenericKeyValuePreferenceNode builds the node interface on top of that provider.
 */
package com.syrobex.preferences.nodemanager;

import com.syrobex.datamodels.userprofile.RoamingTemplate;
import com.syrobex.lib.preferences.GenericKeyValuePreferenceNode;
import com.syrobex.lib.preferences.PreferenceNodeInterface;

import java.util.Collection;

public class TemplatePreferenceNode {

	public static PreferenceNodeInterface createPreferenceNodeInterface( final RoamingTemplate template ) {
		// The provider holds the template itself, so writes made through the returned node change
		// the caller's template.
		final GenericKeyValuePreferenceNode.KeyValueProvider keyValueProvider = new GenericKeyValuePreferenceNode.KeyValueProvider() {
			@Override
			public String get( final String key ) {
				return template.get( key );
			}

			@Override
			public Collection getAllKeys() {
				return template.keySet();
			}

			@Override
			public void put( final String key, final String value ) {
				template.put( key, value );
			}

			@Override
			public void remove( final String key ) {
				template.removeKey( key );
			}
		};
		return GenericKeyValuePreferenceNode.buildPreferenceNodeInterface( keyValueProvider );
	}

}
