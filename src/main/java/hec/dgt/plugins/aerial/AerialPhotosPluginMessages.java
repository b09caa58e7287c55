/*
 * Holds the string keys that the aerial-photos plugin code in this package looks up, as
 * package-private compile-time constants with no behaviour. Java inlines such constants into the
 * classes that use them, so a changed value takes effect only once those classes are recompiled
 * too.
 */
package hec.dgt.plugins.aerial;

public class AerialPhotosPluginMessages {

    /**
     * Dialog keys share the "AerialPhotosOptionsDialog.Dialog" stem. Each _DEFAULT key is its
     * plain counterpart with ".value" appended, so the height pair reads "...Dialog.height" and
     * "...Dialog.height.value".
     */
    static final String AERIAL_PHOTOS_OPTIONS_DIALOG_HEIGHT_DEFAULT =
            "AerialPhotosOptionsDialog.Dialog.height.value";
    static final String AERIAL_PHOTOS_OPTIONS_DIALOG_HEIGHT =
            "AerialPhotosOptionsDialog.Dialog.height";
    static final String AERIAL_PHOTOS_OPTIONS_DIALOG_WIDTH_DEFAULT =
            "AerialPhotosOptionsDialog.Dialog.width.value";
    static final String AERIAL_PHOTOS_OPTIONS_DIALOG_WIDTH =
            "AerialPhotosOptionsDialog.Dialog.width";
    static final String AERIAL_PHOTOS_OPTIONS_DIALOG_STYLES =
            "AerialPhotosOptionsDialog.Dialog.styles";
    static final String AERIAL_PHOTOS_OPTIONS_DIALOG_LAYERS =
            "AerialPhotosOptionsDialog.Dialog.layers";
    static final String AERIAL_PHOTOS_OPTIONS_DIALOG_FILETYPES =
            "AerialPhotosOptionsDialog.Dialog.filetypes";
    static final String AERIAL_PHOTOS_OPTIONS_DIALOG_SERVERS =
            "AerialPhotosOptionsDialog.Dialog.servers";
    static final String AERIAL_PHOTOS_OPTIONS_DIALOG =
            "AerialPhotosOptionsDialog.Dialog";
    static final String AERIAL_PHOTOS_PLUGIN = "AerialPhotosPlugin.Plugin";

    /**
     * Option keys: the PrefsKey entries share the "AerialPhotosOptions.PrefsKey." stem (Node,
     * Server, Format, Layer, Style, Width, Height), while ServerEntry, DefaultCRS and
     * DefaultFormat hang directly off "AerialPhotosOptions.".
     */
    static final String AERIAL_PHOTOS_OPTIONS_SERVER_ENTRY =
            "AerialPhotosOptions.ServerEntry";
    static final String AERIAL_PHOTOS_OPTIONS_NODE =
            "AerialPhotosOptions.PrefsKey.Node";
    static final String AERIAL_PHOTOS_OPTIONS_DEFAULT_CRS =
            "AerialPhotosOptions.DefaultCRS";
    static final String AERIAL_PHOTOS_OPTIONS_PREFS_KEY_SERVER =
            "AerialPhotosOptions.PrefsKey.Server";
    static final String AERIAL_PHOTOS_OPTIONS_PREFS_KEY_FORMAT =
            "AerialPhotosOptions.PrefsKey.Format";
    static final String AERIAL_PHOTOS_OPTIONS_PREFS_KEY_LAYER =
            "AerialPhotosOptions.PrefsKey.Layer";
    static final String AERIAL_PHOTOS_OPTIONS_PREFS_KEY_STYLE =
            "AerialPhotosOptions.PrefsKey.Style";
    static final String AERIAL_PHOTOS_OPTIONS_PREFS_KEY_WIDTH =
            "AerialPhotosOptions.PrefsKey.Width";
    static final String AERIAL_PHOTOS_OPTIONS_PREFS_KEY_HEIGHT =
            "AerialPhotosOptions.PrefsKey.Height";
    static final String AERIAL_PHOTOS_OPTIONS_DEFAULT_FORMAT =
            "AerialPhotosOptions.DefaultFormat";
}
