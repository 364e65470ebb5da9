/*
 * Maps a configuration string to one of four branding kinds, each holding its own lowercase key,
 * and gives each kind a display label.
 */
package com.syrobex.lib.controlfile;

public class PacsConfiguration {

	// Note: The following declared values are in a specific order.
	// Please don't make any modification to existing order.
	public enum BrandingType {
		INTELEPACS_BRANDING("intelepacs"),
		INTELEONE_BRANDING("inteleone"),
		INTELECONNECT_BRANDING("inteleconnect"),
		PEER_REVIEW_BRANDING("peerreview");
		
		public String mValue = null;
		
		private BrandingType(String value) {
			mValue = value;
		}
		
		/**
		 * Compares the input against each key with equals called on the constant's key, so null or
		 * any unmatched string, including one differing only in case, falls back to the default
		 * branding.
		 */
		public static BrandingType getBrandingType(String brandingType) 
		{
			if (BrandingType.INTELEONE_BRANDING.getValue().equals(brandingType))
				return BrandingType.INTELEONE_BRANDING;
			else if (BrandingType.INTELEPACS_BRANDING.getValue().equals(brandingType))
				return BrandingType.INTELEPACS_BRANDING;
			else if (BrandingType.INTELECONNECT_BRANDING.getValue().equals(brandingType))
				return BrandingType.INTELECONNECT_BRANDING;
			else if (BrandingType.PEER_REVIEW_BRANDING.getValue().equals(brandingType))
				return BrandingType.PEER_REVIEW_BRANDING;
			else
				return BrandingType.getDefaultBranding();
		}
		
		/**
		 * Only one kind has its own label; the other three share the default label.
		 */
		public String getBrandingLabel() {
			if (this == BrandingType.INTELEONE_BRANDING)
				return "InteleOne";
			
			return "IntelePACS";
		}
		
		public static BrandingType getDefaultBranding() {
			return INTELEPACS_BRANDING;
		}

		public String getValue() {
			return mValue;
		}
	}

}
