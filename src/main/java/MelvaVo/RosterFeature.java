package MelvaVo;

/**
 * The list of features for the syrobex use case.
 */
public enum RosterFeature {
	TIGASE_OFFLINE_FEATURE("msgoffline"),
	SYROBEX_BATCHED_DYNAMIC_ROSTER_QUERY_FEATURE(
			"syrobex:batch-dynamic-roster:1"),
	SYROBEX_BROADCAST_MESSAGE_FEATURE("syrobex:broadcast:1"),
	/**
	 * RosterSearcher checks this before any remote search. The value is the standard XMPP user
	 * search namespace.
	 */
	SYROBEX_SEARCH_FEATURE("jabber:iq:search"),
	SYROBEX_ROSTER_MANAGEMENT_FEATURE("syrobex:roster-management:1");

	private final String namespace;

	RosterFeature(final String emapespace) {
		this.namespace = emapespace;
	}

	/**
	 * @return the namespace for this feature.
	 */
	public String getNamespace() {
		return namespace;
	}
}
