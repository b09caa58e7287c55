/*
 * Supplies I18n lookups for the plugin's messages; getI18n wraps each key in a new instance bound
 * to one bundle name.
 */
package hec.dgt.plugins.aerial;

import com.rma.util.I18n;

import java.util.Locale;
import java.util.ResourceBundle;

public class AerialPhotosPluginI18n extends I18n{
    public static final String BROWSER_BUNDLE_NAME =
	    "hec.dgt.plugins.aerial.AerialPhotosPlugin";
    private static final ResourceBundle BROWSER_RESOURCE_BUNDLE;

    static {
        // Properties files only, loaded once for the default locale; a missing bundle fails class
        // initialization.
        ResourceBundle.Control control =
                ResourceBundle.Control.getControl(ResourceBundle.Control.FORMAT_PROPERTIES);

        BROWSER_RESOURCE_BUNDLE =
                ResourceBundle.getBundle(BROWSER_BUNDLE_NAME,
                Locale.getDefault(),
                AerialPhotosPluginI18n.class.getClassLoader(),
                control);
    }

    protected AerialPhotosPluginI18n(String key, String bName) {
        super(key, bName);
    }

    public static I18n getI18n(String key) {
        return new AerialPhotosPluginI18n(key, BROWSER_BUNDLE_NAME);
    }    
}
