/*
 * Decides which plane normals to accept; ACCEPT_ALL accepts every normal.
 */
package com.syrobex.lib.imaging.transform;

public interface OrientationFilter {

	OrientationFilter ACCEPT_ALL = new OrientationFilter() {
		public boolean acceptOrientation(Coordinate4D normal) {
			return true;
		}
	};

	boolean acceptOrientation(Coordinate4D normal);

}
