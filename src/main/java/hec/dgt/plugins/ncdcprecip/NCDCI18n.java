/*
 * Hands out I18n objects tied to the plugin's resource bundle; the static field loads that bundle
 * when the class initialises, so a missing bundle fails at that point.
 */
package hec.dgt.plugins.ncdcprecip;

import com.rma.util.I18n;

import java.util.ResourceBundle;

public class NCDCI18n extends I18n {

	public final static String BROWSER_BUNDLE_NAME = 
			"hec.dgt.plugins.ncdcprecip.NCDCPrecipPlugin";

	private final static ResourceBundle BROWSER_RESOURCE_BUNDLE = ResourceBundle.getBundle(BROWSER_BUNDLE_NAME);

	protected NCDCI18n(String bundlePrefix, String bundleName) {
		super(bundlePrefix, bundleName);
	}

	public static I18n getI18n(String bundlePrefix) {
		return new NCDCI18n(bundlePrefix, BROWSER_BUNDLE_NAME);
	}
	

}
