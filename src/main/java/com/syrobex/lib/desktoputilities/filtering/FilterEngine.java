/*
 * Runs table filtering, taking the Match from the given builder's buildMatch.
 */
package com.syrobex.lib.desktoputilities.filtering;

public interface FilterEngine
{
	void doFilter(MatchExpressionBuilder pMatchExpressionBuilder);
}
