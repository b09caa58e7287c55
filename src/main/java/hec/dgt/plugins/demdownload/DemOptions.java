/*
 * Keeps the user's DEM download choices (source, output format, metadata format, compression and
 * tile size) and checks them against fixed option lists. It also asks a remote index service which
 * products cover a bounding box. The constructor fills the option lists, and initializeView hands
 * them to a view. load and save move the five selections to and from one preferences node.
 * getSources sends an inventory request and parses the XML reply, then calls isValidSource for
 * each product key, which costs one more request per key.
 */
package hec.dgt.plugins.demdownload;

import com.rma.util.XMLUtilities;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.Preferences;

import org.jdom.Document;
import org.jdom.Element;

public class DemOptions implements DemModel {

  private static final Logger logger = Logger.getLogger(DemOptions.class.getName());

  /**
   * Keys under which the five selections are stored in the preferences node.
   */
  private static final String DEM_SIZE = "DEM_size";
  private static final String DEM_COMPRESSION = "DEM_compression";
  private static final String DEM_META_TYPE = "DEM_metaType";
  private static final String DEM_DATA_TYPE = "DEM_dataType";
  private static final String DEM_DATA_SOURCE = "DEM_dataSource";

  /**
   * The four bounding-box values are placed between these fragments in the order XMin, YMin, XMax,
   * YMax, and the EPSG fragment ends the query.
   */
  private static final String INVENTORYXMIN =
      "http://ags.cr.usgs.gov/index_service/Index_Service_SOAP.asmx/return_Attributes_Elevation?Attribs=PRODUCTKEY,SEAMTITLE&XMin=";

  private static final String INVENTORYYMIN = "&YMin=";

  private static final String INVENTORYXMAX = "&XMax=";

  private static final String INVENTORYYMAX = "&YMax=";

  /**
   * EPSG 4326 is geographic WGS 84, so the coordinates passed to getSources are read as longitude
   * and latitude in degrees.
   */
  private static final String INVENTORYEPSG = "&EPSG=4326";

  /**
   * A product key is appended directly after this prefix to ask for that product's download
   * options.
   */
  private static final String DLOPTIONSURL =
      "http://ags.cr.usgs.gov/index_service/Index_Service_SOAP.asmx/return_Download_Options?ProductIDs=";

  /**
   * Each entry begins with the code a selection must start with; isValid matches selections to
   * these entries by prefix.
   */
  private List<String> _sizeOptions = new ArrayList<String>();
  private List<String> _resultOptions = new ArrayList<String>();
  private List<String> _metaOptions = new ArrayList<String>();
  private List<String> _compOptions = new ArrayList<String>();
  /**
   * The current selections stay null until a setter or load assigns them. load stores an empty
   * string for any missing key, so save after load never passes null to Preferences.put.
   */
  private String _source;
  private String _result;
  private String _meta;
  private String _comp;
  private String _size;
  private DemView _view;

  /**
   * The option lists are filled here, so initializeView and isValid can use them straight after
   * construction.
   */
  public DemOptions(DemView demView) {
    this.initSizes();
    this.initResults();
    this.addMetas();
    this.addComps();
    _view = demView;
  }

  private void addComps() {
    _compOptions.add("Z - ZIP");
    _compOptions.add("T - TGZ");
  }

  private void addMetas() {
    _metaOptions.add("X - XML");
    _metaOptions.add("H - HTML");
    _metaOptions.add("T - TXT");
    _metaOptions.add("S - SGML");
    _metaOptions.add("F - FAQ");
  }

  private void initResults() {
    _resultOptions.add("01 - ArcGrid");
    _resultOptions.add("02 - GeoTiff");
    _resultOptions.add("05 - GridFloat");
    _resultOptions.add("15 - BIL");
  }

  private void initSizes() {
    _sizeOptions.add("15");
    _sizeOptions.add("25");
    _sizeOptions.add("50");
    _sizeOptions.add("75");
    _sizeOptions.add("100");
    _sizeOptions.add("250");
  }

  /**
   * Uses the view passed in rather than the stored one, and hands over the field lists themselves.
   */
  @Override
  public void initializeView(DemView view) {
    view.setAvailableResult(this.getAvailableResult());
    view.setAvailableMeta(this.getAvailableMeta());
    view.setAvailableComp(this.getAvailableComp());
    view.setAvailableSize(this.getAvailableSize());
  }

  /**
   * Coordinates are appended as given, without encoding. For example, -90, 30, -89, 31 yields
   * ...XMin=-90&YMin=30&XMax=-89&YMax=31&EPSG=4326. Each returned entry has the form "key -
   * title".
   */
  public List<String> getSources(String xMin, String yMin, String xMax, String yMax) {

    List<String> sources = new ArrayList<String>();

    BufferedReader input = null;

    StringBuffer requestString = new StringBuffer();

    requestString.append(INVENTORYXMIN);
    requestString.append(xMin);
    requestString.append(INVENTORYYMIN);
    requestString.append(yMin);
    requestString.append(INVENTORYXMAX);
    requestString.append(xMax);
    requestString.append(INVENTORYYMAX);
    requestString.append(yMax);
    requestString.append(INVENTORYEPSG);

    /* Connect to the URL */

    String output = "";

    try {
      URL cdlURL = new URL(requestString.toString());
      URLConnection usgsConnect = cdlURL.openConnection();
      input = new BufferedReader(new InputStreamReader(usgsConnect.getInputStream()));
    } catch (Exception e) {
      // If the connection fails, input stays null, parsing is skipped and an empty list is
      // returned.
      logger.log(
          Level.WARNING, "getDataWhenReady(): Error calling downloadLink: inputLine" + e.toString());
    }

    if (input != null) {
      StringBuffer outBuffer = new StringBuffer();

      try {

        // The first line is logged at SEVERE. Every line is trimmed and joined with no separator.
        output = input.readLine();
        logger.log(Level.SEVERE, output);
        while (output != null) {
          outBuffer.append(output.trim());
          output = input.readLine();
        }
      } catch (IOException e) {
        logger.log(
            Level.WARNING,
            "getSources: IOException caught trying to read from the input stream.",
            e);
      } finally {
        /* Close the Buffered Reader before the parse below, which may throw */
        try {
          input.close();
        } catch (IOException e) {
          logger.log(
              Level.WARNING, "getSources: IOException caught trying to close the input stream.", e);
        }
      }

      // Because each line was trimmed, indentation whitespace is gone, so the root's content items
      // can be cast to Element by index below.
      StringReader reader = new StringReader(outBuffer.toString());
      Document doc = XMLUtilities.loadDocument(reader);
      Element elemRoot = doc.getRootElement();

      /* For each seam found within the bounding box... */
      int childSize = elemRoot.getContentSize();

      for (int i = 0; i < childSize; i++) {
        // Each seam's first child holds the product key and its second holds the title, each in an
        // AttribValue child in the root's namespace.
        Element seam = (Element) elemRoot.getContent(i);

        String tempKey =
            ((Element) seam.getContent(0)).getChildText("AttribValue", elemRoot.getNamespace());

        // Makes one extra network request per seam, so a box with many seams causes many requests.
        if (isValidSource(tempKey)) {

          String tempTitle =
              ((Element) seam.getContent(1)).getChildText("AttribValue", elemRoot.getNamespace());
          sources.add(tempKey + " - " + tempTitle);
        }
      }
    }

    return sources;
  }

  /**
   * Fetches the download options for one product key. It returns true when the first element's
   * outputformat text is anything other than N/A, ignoring case. It returns false when the
   * connection fails.
   */
  public boolean isValidSource(String idKey) {
    boolean retval = false;
    BufferedReader in = null;

    try {
      URL cdlURL = new URL(DLOPTIONSURL + idKey);
      URLConnection usgsConnect = cdlURL.openConnection();
      in = new BufferedReader(new InputStreamReader(usgsConnect.getInputStream()));
    } catch (Exception e) {
      logger.log(
          Level.WARNING, "getDataWhenReady(): Error calling downloadLink: inputLine" + e.toString());
    }

    if (in != null) {
      StringBuffer outBuffer = new StringBuffer();

      try {
        String output;
        // Lines are trimmed and joined in the same way as in getSources, so the root's first
        // content item is an element.
        while ((output = in.readLine()) != null) {
          outBuffer.append(output.trim());
        }
      } catch (IOException e) {
        logger.log(
            Level.WARNING,
            "getSources: IOException caught trying to read from the input stream");
        e.printStackTrace();
      } finally {
        try {
          in.close();
        } catch (IOException e) {
          logger.log(
              Level.WARNING,
              "getSources: IOException caught trying to close the input stream.");
          e.printStackTrace();
        }
      }

      StringReader reader = new StringReader(outBuffer.toString());
      Document doc = XMLUtilities.loadDocument(reader);
      Element elemRoot = doc.getRootElement();

      String outputFormat =
          ((Element) elemRoot.getContent(0)).getChildText("outputformat", elemRoot.getNamespace());

      if (!outputFormat.equalsIgnoreCase("N/A")) {
        retval = true;
      }
    }

    return retval;
  }

  private List<String> getAvailableSize() {
    return _sizeOptions;
  }

  private List<String> getAvailableComp() {
    return _compOptions;
  }

  private List<String> getAvailableMeta() {
    return _metaOptions;
  }

  private List<String> getAvailableResult() {
    return _resultOptions;
  }

  @Override
  public void setView( DemView dialog ) {
    _view = dialog;
  }

  /**
   * Get a persistent node for this class of preferences.
   *
   * @param nodeName the name of the child node under this package's user node
   * @return the persistent preferences node
   */
  protected Preferences getPreferencesNode(String nodeName) {
    // The node lives under the user preference node for this class's package, so every instance
    // shares the same stored values.
    return Preferences.userNodeForPackage(getClass()).node(nodeName);
  }

  /**
   * Load the preference state.
   */
  private void load(Preferences prefs) {
    // A missing key yields an empty string. Validation rejects an empty prefix, so a fresh install
    // fails isValid on every field except source.
    String source = prefs.get(DEM_DATA_SOURCE, "");
    String result = prefs.get(DEM_DATA_TYPE, "");
    String meta = prefs.get(DEM_META_TYPE, "");
    String comp = prefs.get(DEM_COMPRESSION, "");
    String size = prefs.get(DEM_SIZE, "");

    initValues(source, result, meta, comp, size);
  }

  private void initValues(String source, String result, String meta, String comp, String size) {
    setSource(source);
    setResult(result);
    setMeta(meta);
    setComp(comp);
    setSize(size);
  }

  @Override
  public void load() {
    // load and save use the same node name, so a saved selection is read back by the next load.
    load(getPreferencesNode(DemMessages.DEM_PREFS_NODE));
  }

  @Override
  public void save() {
    save(getPreferencesNode(DemMessages.DEM_PREFS_NODE));
  }
  /**
   * Save in persistent storage.
   */
  private void save(Preferences prefs) {

    // All five fields must be non-null here, because Preferences.put throws on a null value.
    prefs.put(DEM_DATA_SOURCE, _source);
    prefs.put(DEM_DATA_TYPE, _result);
    prefs.put(DEM_META_TYPE, _meta);
    prefs.put(DEM_COMPRESSION, _comp);
    prefs.put(DEM_SIZE, _size);
  }

  @Override
  public void setComp(String value) {
    _comp = value;

  }

  @Override
  public void setMeta(String value) {
    _meta = value;

  }

  @Override
  public void setResult(String value) {
    _result = value;

  }

  @Override
  public void setSize(String value) {
    _size = value;

  }

  @Override
  public void setSource(String value) {
    _source = value;

  }

  @Override
  public String getComp() {
    return _comp;
  }

  @Override
  public String getMeta() {
    return _meta;
  }

  @Override
  public String getResult() {
    return _result;
  }

  @Override
  public String getSize() {
    return _size;
  }

  @Override
  public String getSource() {
    return _source;
  }

  @Override
  public boolean isValid() {
    // Evaluation short-circuits at the first invalid field. On failure, every check is run again
    // just to log all five flags at FINE.
    boolean retval =
        this.isSourceValid()
            && this.isSizeValid()
            && this.isResultValid()
            && this.isMetaValid()
            && this.isCompValid();
    if (!retval) {
      logger.log(
          Level.FINE,
          "Valid options: source:"
              + this.isSourceValid()
              + " size:"
              + this.isSizeValid()
              + " result:"
              + this.isResultValid()
              + " meta:"
              + this.isMetaValid()
              + " comp:"
              + this.isCompValid()
              + "");

    }
    return retval;
  }

  private boolean isCompValid() {
    return this.hasEntryThatStartsWith(this.getComp(), this.getAvailableComp());
  }

  /**
   * A selection is valid if any listed entry starts with it. For example, "05" matches "05 -
   * GridFloat" and "Z" matches "Z - ZIP". For sizes, "25" matches "25" before "250" is reached,
   * and "2" alone would also match. A null or empty prefix, or a null list, gives false.
   */
  private boolean hasEntryThatStartsWith(String prefix, List<String> list) {
    boolean retval = false;
    if ((prefix == null) || (prefix.length() <= 0)) {
      retval = false;
    } else if (list != null) {
      for (String entry : list) {
        if (entry.startsWith(prefix)) {
          retval = true;
          break;
        }
      }
    }
    return retval;
  }

  private boolean isMetaValid() {
    return this.hasEntryThatStartsWith(this.getMeta(), this.getAvailableMeta());
  }

  private boolean isResultValid() {
    return this.hasEntryThatStartsWith(this.getResult(), this.getAvailableResult());
  }

  /**
   * Sizes are compared as strings by prefix, not as numbers.
   */
  private boolean isSizeValid() {
    return this.hasEntryThatStartsWith(this.getSize(), this.getAvailableSize());
  }

  // Source validation is not performed; the source is always reported as valid.
  private boolean isSourceValid() {
    boolean retval = true;

    return retval;
  }
}
