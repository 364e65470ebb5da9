/*
 * Receives the list of items a Fetcher produced once a fetch succeeds.
 */
package com.syrobex.lib.desktoputilities.persistence;

import java.util.List;

public interface FetcherListener {
	
	void itemsFetched( List pItems );

}
