package hec.dgt.plugins.aerial;

import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.Geometry;

import hec.map.WorldRect;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.Preferences;

import org.geotools.data.ows.CRSEnvelope;
import org.geotools.data.ows.Layer;
import org.geotools.data.ows.OperationType;
import org.geotools.data.ows.Service;
import org.geotools.data.ows.StyleImpl;
import org.geotools.data.wms.WebMapServer;
import org.geotools.data.wms.request.GetMapRequest;
import org.geotools.ows.ServiceException;
import org.geotools.referencing.CRS;
import org.opengis.referencing.FactoryException;
import org.opengis.referencing.crs.CoordinateReferenceSystem;
import org.opengis.referencing.operation.MathTransform;
import org.opengis.referencing.operation.TransformException;

/**
 * Maintain collection of web map servers. Supports saving and restoration of the selected
 * request settings.
 *
 */
public class AerialPhotosOptions implements AerialPhotosModel {

    private static final Logger logger = Logger.getLogger(AerialPhotosOptions.class.getName());

    /**
     * Used when no format has been saved.
     */
    private static final String APO_DEFAULT_FORMAT =
            AerialPhotosPluginI18n.getI18n(AerialPhotosPluginMessages.AERIAL_PHOTOS_OPTIONS_DEFAULT_FORMAT).getText();

    /**
     * Preference keys come from the entry name, while the format, CRS and server values come from
     * the entry text.
     */
    private static final String APO_PREFS_HEIGHT =
            AerialPhotosPluginI18n.getI18n(AerialPhotosPluginMessages.AERIAL_PHOTOS_OPTIONS_PREFS_KEY_HEIGHT)
                    .getName();

    private static final String APO_PREFS_WIDTH =
            AerialPhotosPluginI18n.getI18n(AerialPhotosPluginMessages.AERIAL_PHOTOS_OPTIONS_PREFS_KEY_WIDTH).getName();

    private static final String APO_PREFS_STYLE =
            AerialPhotosPluginI18n.getI18n(AerialPhotosPluginMessages.AERIAL_PHOTOS_OPTIONS_PREFS_KEY_STYLE).getName();

    private static final String APO_PREFS_LAYER =
            AerialPhotosPluginI18n.getI18n(AerialPhotosPluginMessages.AERIAL_PHOTOS_OPTIONS_PREFS_KEY_LAYER).getName();

    private static final String APO_PREFS_FORMAT =
            AerialPhotosPluginI18n.getI18n(AerialPhotosPluginMessages.AERIAL_PHOTOS_OPTIONS_PREFS_KEY_FORMAT).getName();

    private static final String APO_PREFS_SERVER =
            AerialPhotosPluginI18n.getI18n(AerialPhotosPluginMessages.AERIAL_PHOTOS_OPTIONS_PREFS_KEY_SERVER).getName();

    private static final String EPSG_4326 =
            AerialPhotosPluginI18n.getI18n(AerialPhotosPluginMessages.AERIAL_PHOTOS_OPTIONS_DEFAULT_CRS).getText();

    private static final String APO_PREFS_NODE =
            AerialPhotosPluginI18n.getI18n(AerialPhotosPluginMessages.AERIAL_PHOTOS_OPTIONS_NODE).getName();

    private static final String APO_SERVER_ENTRY =
            AerialPhotosPluginI18n.getI18n(AerialPhotosPluginMessages.AERIAL_PHOTOS_OPTIONS_SERVER_ENTRY).getText();

    public static final int DEFAULT_HEIGHT = 480;

    public static final int DEFAULT_WIDTH = 640;

    /**
     * Upper bound on server entries read from the i18n resources.
     */
    private static final int KNOWN_SERVER_COUNT = 3;

    /**
     * Master list of available servers.
     */
    private static List<String> _availableServers = new ArrayList<>();

    /**
     *
     * @param selectionBounds
     * @param crs
     * @return a CRSEnvelope containing the box bounding the selection
     */
    public static CRSEnvelope buildCRSEnvelope(final Geometry selectionBounds,
            final CoordinateReferenceSystem crs) {

        final WorldRect selectionExtent = new WorldRect();
        final double DEFAULT_NORTH = 38.3639;
        final double DEFAULT_SOUTH = 38.2586;
        final double DEFAULT_WEST = -122.9921;
        final double DEFAULT_EAST = -121.9995;

        // This fixed box is what comes back when the CRS lookup or the transform throws, so
        // callers always get an envelope.
        CRSEnvelope retval = new CRSEnvelope(EPSG_4326, DEFAULT_WEST,
                DEFAULT_SOUTH, DEFAULT_EAST, DEFAULT_NORTH);
        Envelope envelopeInternal = selectionBounds.getEnvelopeInternal();

        try {
            CoordinateReferenceSystem imageCRS = CRS.decode("EPSG:4326");
            MathTransform foundTransform = CRS.findMathTransform(crs, imageCRS);
            double[] transformed, points;
            points = new double[4];
            transformed = new double[4];

            points[0] = envelopeInternal.getMinX();
            points[1] = envelopeInternal.getMinY();
            points[2] = envelopeInternal.getMaxX();
            points[3] = envelopeInternal.getMaxY();

            // Transforms two points, the min corner and the max corner, from the four values.
            foundTransform.transform(points, 0, transformed, 0, 2);

            points = transformed;

            // Each transformed pair is read as (y, x), so the first value of each pair becomes Y
            // and the second X. This matches a latitude-first axis order for the decoded CRS.
            final double minY = points[0];
            final double minX = points[1];
            final double maxY = points[2];
            final double maxX = points[3];

            retval = new CRSEnvelope(EPSG_4326, minX, minY, maxX, maxY);

        } catch (FactoryException exception) {
            Logger.getLogger(AerialPhotosOptions.class.getName()).log(
                    Level.WARNING, "Error transforming bounding box...",
                    exception);
        } catch (TransformException ex) {
            Logger.getLogger(AerialPhotosOptions.class.getName()).log(Level.SEVERE, null, ex);
        }
        return retval;
    }

    /**
     *
     * @param jsBounds
     * @param requestLayerBox
     * @return the intersection of the two bounds
     */
    public static CRSEnvelope findIntersection(final CRSEnvelope jsBounds,
            final CRSEnvelope requestLayerBox) {
        // With no layer box, the result is an unset envelope tagged with the default CRS.
        CRSEnvelope bounds = new CRSEnvelope();

        bounds.setEPSGCode(EPSG_4326);
        if (requestLayerBox != null) {
            if (jsBounds != null) {
                // Each axis is clipped to the overlap: x from [-123,-122] and [-122.5,-121] gives
                // [-122.5,-122]. Inputs that don't overlap leave min greater than max on that
                // axis.
                bounds.setMinX(Math.max(jsBounds.getMinX(),
                        requestLayerBox.getMinX()));
                bounds.setMaxX(Math.min(jsBounds.getMaxX(),
                        requestLayerBox.getMaxX()));
                bounds.setMinY(Math.max(jsBounds.getMinY(),
                        requestLayerBox.getMinY()));
                bounds.setMaxY(Math.min(jsBounds.getMaxY(),
                        requestLayerBox.getMaxY()));
            } else {
                // With no selection box, the layer box object itself is returned, not a new
                // envelope.
                bounds = requestLayerBox;
            }
        }
        return bounds;
    }

    /**
     * List of available formats for the current selectedMapServer
     */
    private List<String> _availableImageFormats = new ArrayList<>();

    /**
     * Layers available from the current selectedMapServer.
     */
    private List<Layer> _availableLayers = new ArrayList<>();

    /**
     * List of available styles for the current selectedLayer.
     */
    private List<StyleImpl> _availableLayerStyles = new ArrayList<>();

    /**
     * Image height.
     */
    private int _requestHeight = DEFAULT_HEIGHT;

    /**
     * image width.
     */
    private int _requestWidth = DEFAULT_WIDTH;

    /**
     * Current set format for requests. Updated on format combo selection and persisted when
     * save is called.
     */
    private String _selectedImageFormat;

    /**
     * Current set layer for requests. Updated on layer combo selection and persisted when
     * save is called.
     */
    private Layer _selectedLayer;

    /**
     * Current set style for requests. Updated on style combo selection and persisted when
     * save is called.
     */
    private StyleImpl _selectedLayerStyle;

    /**
     * Map server (server plus layers plus images). Updated on server combo selection.
     */
    private WebMapServer _selectedServer;

    /**
     * Index of the current set map server. Updated on server combo selection and persisted when
     * save is called.
     */
    private int _selectedServerIndex;

    /**
     * AerialPhotosView clients - used to display data from various accessors and to cause the data the be
     * reloaded.
     */
    private AerialPhotosView _view;

    /**
     * Constructor that initlizes list of available servers if they haven't already been initlized.
     *
     * @param view AerialPhotosView
     */
    public AerialPhotosOptions(final AerialPhotosView view) {
        // Only this constructor fills the shared server list.
        if (_availableServers.size() == 0) {
            initializeAvailableServers();
        }
        _view = view;
    }

    /**
     * Employed by save and load.
     *
     * @param nodeName
     * @return
     */
    protected Preferences getPreferencesNode(final String nodeName) {
        // Returns null when there is no package node.
        Preferences retval = null;
        Preferences node = Preferences.userNodeForPackage(getClass());
        if (node != null) {
            retval = node.node(nodeName);
        }
        return retval;
    }

    /**
     * Set up initial list of available servers.
     */
    private void initializeAvailableServers() {
        // Reads keys formed as the entry prefix plus 0, 1, 2. It stops at the first missing entry,
        // so the list holds at most KNOWN_SERVER_COUNT names.
        for (int i = 0; i < KNOWN_SERVER_COUNT; i++) {
            String name = AerialPhotosPluginI18n
                    .getI18n(APO_SERVER_ENTRY + i).getText();
            if (name == null) {
                break;
            }
            _availableServers.add(name);
        }
    }

    /**
     * Create WebMapServer object.
     *
     * @param serverURLString string for connection to web Map Service
     * @return Webmap server object
     * @throws ServiceException
     * @throws IOException
     */
    private static WebMapServer buildWMS(final String serverURLString)
            throws ServiceException, IOException {
        URL server = new URL(serverURLString);
        return new WebMapServer(server);
    }

    /**
     * configure request parameters based on initial settings and lat and lon.
     *
     * @param mapRequest the request
     * @param selectionBounds
     * @param crs
     */
    private void configureRequest(final GetMapRequest mapRequest,
            final Geometry selectionBounds, final CoordinateReferenceSystem crs) {

        // An empty style name asks the server for the layer's default style.
        String selectedLayerStyleName = "";
        if (_selectedLayerStyle != null) {
            selectedLayerStyleName = _selectedLayerStyle.getName();
        }

        // Requires a selected layer, and setRequestBoundingBox dereferences it too.
        mapRequest.addLayer(_selectedLayer, selectedLayerStyleName);

        setRequestBoundingBox(mapRequest, selectionBounds, crs);

        mapRequest.setFormat(_selectedImageFormat);

        mapRequest.setDimensions(this.getRequestWidth(), getRequestHeight());
    }

    /**
     * @return available image formats for currently seleted WebMapServer.
     */
    public List<String> getAvailableImageFormats() {

        // Refreshes the cached list that setSelectedFormat(int) indexes into. The list is null
        // while no server is selected.
        if (_selectedServer != null) {
            OperationType description = _selectedServer
                    .getCapabilities().getRequest().getGetMap();
            _availableImageFormats = description.getFormats();
        } else {
            _availableImageFormats = null;
        }
        return _availableImageFormats;
    }

    /**
     * Assuming that layers have titles.
     *
     * @return list of available layer names
     */
    private List<String> getAvailableLayerNames() {
        List<String> names = new ArrayList<>();
        for (Layer layer : this.getAvailableLayers()) {
            names.add(getNameFromLayer(layer));
        }
        return names;
    }

    /**
     *
     * @return named layers of the current set server
     */
    List<Layer> getAvailableLayers() {

        // Rebuilt on every call. setSelectedLayer indexes into whatever list was built last, so
        // the names must be fetched for the current server first.
        _availableLayers = new ArrayList<>();

        if (_selectedServer != null) {
            for (Layer layer : _selectedServer.getCapabilities()
                    .getLayerList()) {
                // Only layers with a Name can be requested in a WMS GetMap; untitled grouping
                // layers are skipped.
                if (layer.getName() != null) {
                    _availableLayers.add(layer);
                }
            }
        }
        return _availableLayers;
    }

    public List<String> getAvailableServers() {
        return _availableServers;
    }

    private List<String> getAvailableStyleNames() {
        List<String> names = new ArrayList<>();
        for (StyleImpl style : getAvailableStyles()) {
            names.add(getNameFromStyle(style));
        }
        return names;
    }

    /**
     * The default style (nameless style, null) is always added as the first entry.
     *
     * @return list of styles for current set layer
     */
    public List<StyleImpl> getAvailableStyles() {
        if (_selectedLayer == null) {
            _availableLayerStyles = new ArrayList<>();
        } else {
            _availableLayerStyles = new ArrayList<>(_selectedLayer.getStyles());
        }

        // The null entry at index 0 stands for the default style. Combo index i then maps to list
        // index i, and its display name is "".
        _availableLayerStyles.add(0, null);

        return _availableLayerStyles;
    }

    /**
     *
     * @param selectionBounds
     * @param crs
     * @return get Request for the current set layer and the set image format.
     */
    public GetMapRequest getMapRequest(final Geometry selectionBounds,
            final CoordinateReferenceSystem crs) {
        // Requires a selected server and layer; isProvisioned checks both.
        GetMapRequest mapRequest = this.getWMSServer()
                .createGetMapRequest();

        configureRequest(mapRequest, selectionBounds, crs);

        return mapRequest;
    }

    /**
     * Convenience method to get a name from a Layer.
     *
     * @param layer
     * @return
     */
    private String getNameFromLayer(final Layer layer) {
        String retval = "";
        if (layer != null) {
            // Display form "title - name", e.g. "Ortho - img". The same string is saved to
            // preferences and matched on load, so changing it breaks restoring saved layers.
            retval = layer.getTitle() + " - " + layer.getName();
        }
        return retval;
    }

    private String getNameFromStyle(final StyleImpl style) {
        String name = "";
        if (style != null) {
            name = style.getName();
        }
        return name;
    }

    /**
     * @return requested image height.
     */
    @Override
    public int getRequestHeight() {
        return _requestHeight;
    }

    /**
     * @return requested image width
     */
    @Override
    public int getRequestWidth() {
        return _requestWidth;
    }

    private WebMapServer getWMSServer() {
        return _selectedServer;
    }

    /**
     * Title associated with the web map server.
     *
     * @param wms web map server
     * @return associated text
     */
    public String getWMSTitle(final WebMapServer wms) {
        // Reads the capabilities the server returned when it was built.
        Service service = wms.getCapabilities().getService();
        String title = service.getTitle();
        return title;
    }

    private void setRequestBoundingBox(final GetMapRequest mapRequest,
            final Geometry selectionBounds, final CoordinateReferenceSystem crs) {
        //Tag the selected layer's bbox with the default CRS; the request uses the selection bounds
        CRSEnvelope requestLayerBox = _selectedLayer
                .getLatLonBoundingBox();
        requestLayerBox.setEPSGCode(EPSG_4326);
        // SRS and bbox both come from the selection envelope, so they always name the same CRS.
        CRSEnvelope bounds = AerialPhotosOptions
                .buildCRSEnvelope(selectionBounds, crs);

        //Set the bbox for crs:WGS84
        mapRequest.setSRS(bounds.getEPSGCode());
        mapRequest.setBBox(bounds);
    }

    /**
     * @param requestHeight the image height to set the request height for.
     */
    @Override
    public void setRequestHeight(final int requestHeight) {
        _requestHeight = requestHeight;
    }

    /**
     * @param requestWidth the image width to set the requestWidth for.
     */
    @Override
    public void setRequestWidth(final int requestWidth) {
        _requestWidth = requestWidth;
    }

    /**
     * Set selected format. Called from combo box listener.
     *
     * @param selectedIndex index of available formats
     */
    @Override
    public void setSelectedFormat(final int selectedIndex) {
        if (selectedIndex >= 0 && selectedIndex < _availableImageFormats.size()) {
            _selectedImageFormat = _availableImageFormats.get(selectedIndex);
        }
    }

    public void setSelectedFormat(final String selectedItem) {
        _selectedImageFormat = selectedItem;
    }

    /**
     * Set selected layer. Called from combo box listener.
     *
     * @param selectedIndex zero based index to available layers
     */
    @Override
    public void setSelectedLayer(final int selectedIndex) {
        if (selectedIndex >= 0 && selectedIndex < _availableLayers.size()) {
            _selectedLayer = _availableLayers.get(selectedIndex);
            if (_view != null) {
                // Fetching the style names rebuilds the style cache that setSelectedStyle(int)
                // indexes.
                _view.setAvailableLayerStyles(getAvailableStyleNames());
            }
        }
    }

    @Override
    public void setSelectedServer(final int selectedIndex) {
        if (selectedIndex >= 0 && selectedIndex < _availableServers.size()) {
            String serverURLString = _availableServers.get(selectedIndex);
            try {
                // The index is stored once connected, so after a failed connection it still names
                // the previous server, which stays selected.
                setSelectedServer(serverURLString);
                _selectedServerIndex = selectedIndex;
            } catch (final ServiceException e) {
                logger.log(Level.WARNING,
                        "setSelectedServer: There was a ServiceException attempting to use the server:" + serverURLString);
                e.printStackTrace();
            } catch (final IOException e) {
                logger.log(Level.WARNING,
                        "setSelectedServer: There was a ServiceException attempting to use the server:" + serverURLString);
                e.printStackTrace();
            }
        }
    }

    public void setSelectedServer(final String wmsServer)
            throws ServiceException, IOException {
        WebMapServer webMapServer = buildWMS(wmsServer);
        setSelectedServer(webMapServer);
    }

    /**
     * Set the currently set map server.
     *
     * @param webMapServer
     */
    private void setSelectedServer(final WebMapServer webMapServer) {
        // Pushing to the view also rebuilds the format and layer caches that the index setters
        // read. The selected layer and style are kept from the previous server.
        _selectedServer = webMapServer;
        if (_view != null) {
            _view.setAvailableImageFormats(getAvailableImageFormats());
        }
        if (_view != null) {
            _view.setAvailableLayers(getAvailableLayerNames());
        }
    }

    @Override
    public void setSelectedStyle(final int selectedIndex) {

        // Index 0 selects the null default style.
        if (selectedIndex >= 0 && selectedIndex < _availableLayerStyles.size()) {
            _selectedLayerStyle = _availableLayerStyles.get(selectedIndex);
        }
    }

    public void setSelectedStyle(final StyleImpl styleImpl) {
        _selectedLayerStyle = styleImpl;
    }

    /**
     * allows for view to be set after construction.
     *
     * @param dialog the _view to set
     */
    public void setView(final AerialPhotosView dialog) {
        _view = dialog;
    }

    @Override
    public void save() {
        this.save(getPreferencesNode(APO_PREFS_NODE));
    }

    /**
     * Persist state to preferences.
     *
     * @param prefs
     */
    public void save(final Preferences prefs) {
        prefs.putInt(APO_PREFS_SERVER, _selectedServerIndex);
        // Preferences.put rejects null values, so a format must be set before saving.
        prefs.put(APO_PREFS_FORMAT, _selectedImageFormat);

        //These elements can be null

        if (_selectedLayer != null) {
            prefs.put(APO_PREFS_LAYER, getNameFromLayer(_selectedLayer));
        }

            prefs.put(APO_PREFS_STYLE, getNameFromStyle(_selectedLayerStyle));

        prefs.putInt(APO_PREFS_HEIGHT, _requestHeight);
        prefs.putInt(APO_PREFS_WIDTH, _requestWidth);
    }

    public void load() {
        this.load(getPreferencesNode(APO_PREFS_NODE));
    }

    private void initValues(final int selectedServer, final String selectedFormat,
            final String selectedLayer, final String selectedStyle,
            final int width, final int height) {
        // Builds the format and layer lists that the later steps look up.
        setSelectedServer(selectedServer);//server must be set before format

        if (selectedFormat != null) {
            // The format string is taken as given, without checking it against the server's
            // formats.
            this.setSelectedFormat(selectedFormat);
        }

        // restore layer
        // there is an order requirement here: this must be called after server
        // is set and the format is set.
        if (selectedLayer != null) {
            // Fetching the names also rebuilds _availableLayers in the same order, so position i
            // in names is position i in the list setSelectedLayer reads.
            List<String> names = this.getAvailableLayerNames();
            for (int i = 0; i < names.size(); i++) {
                if (selectedLayer.equals(names.get(i))) {
                    setSelectedLayer(i);
                    break;
                }
            } //for
        } //if

        // restore style
        // there is an order requirement here: this must be called after server
        // is set and the format and layer is set.
        if (selectedStyle != null) {
            // The style list depends on the layer just selected, and fetching the names rebuilds
            // the cache that setSelectedStyle indexes.
            List<String> names = this.getAvailableStyleNames();
            for (int i = 0; i < names.size(); i++) {
                if (selectedStyle.equals(names.get(i))) {
                    this.setSelectedStyle(i);
                    break;
                }
            } //for
        } //if

        setRequestWidth(width);
        setRequestHeight(height);
    }

    /**
     * This constructor never fills the server list and leaves the view null. If no earlier
     * instance filled the list, the server index is out of range and no server gets selected.
     */
    public AerialPhotosOptions(int selectedServer, String selectedFormat,
            String selectedLayer, String selectedStyle,
            int width, int height) {
        initValues(selectedServer, selectedFormat, selectedLayer, selectedStyle,
                width, height);
    }

    /**
     * Restore state from preferences.
     */
    public void load(final Preferences prefs) {
        // Defaults to the first server and the DEFAULT_WIDTH and DEFAULT_HEIGHT pixel sizes when
        // nothing was saved.
        int selectedServer = prefs.getInt(APO_PREFS_SERVER, 0);
        String selectedFormat = prefs.get(APO_PREFS_FORMAT, APO_DEFAULT_FORMAT);
        // An empty layer name never equals a "title - name" string, so no layer is selected by
        // default. An empty style name matches the default style at index 0.
        String selectedLayer = prefs.get(APO_PREFS_LAYER, "");
        String selectedStyle = prefs.get(APO_PREFS_STYLE, "");

        final int width = prefs.getInt(APO_PREFS_WIDTH, AerialPhotosOptions.DEFAULT_WIDTH);
        final int height =
                prefs.getInt(APO_PREFS_HEIGHT, AerialPhotosOptions.DEFAULT_HEIGHT);
        initValues(selectedServer, selectedFormat, selectedLayer, selectedStyle,
                width, height);
    }

    @Override
    public void initializeView(AerialPhotosView view) {
        // Each getter rebuilds its cache, so the index setters then refer to exactly these lists.
        view.setAvailableServers(getAvailableServers());
        view.setAvailableImageFormats(getAvailableImageFormats());
        view.setAvailableLayers(getAvailableLayerNames());
        view.setAvailableLayerStyles(getAvailableStyleNames());
    }

    @Override
    public String getSelectedFormat() {
        return _selectedImageFormat;
    }

    @Override
    public String getSelectedLayer() {
        return getNameFromLayer(_selectedLayer);
    }

    @Override
    public String getSelectedStyle() {
        return getNameFromStyle(_selectedLayerStyle);
    }

    @Override
    public String getSelectedServer() {
        String retval = "";
        if (_availableServers != null) {
            // Throws IndexOutOfBoundsException when the server list is empty.
            retval = _availableServers.get(_selectedServerIndex);
        }
        return retval;
    }

    /**
     * Determine whether this object has the minimum settings for use in rendering
     *
     * @return true if the minimum parts are set, false if not
     */
    public boolean isProvisioned() {
        // Style is not required because null means the default style. An empty format counts as
        // unset.
        boolean retval = (_selectedLayer != null) && (_selectedImageFormat != null)
                && !_selectedImageFormat.isEmpty() && (_selectedServer != null);
        return retval;

    }

}
