/*
 * Downloads hourly precipitation features from a WFS service, saves the response to a local GML
 * file, parses it, drops unwanted attributes and writes the result as a shapefile through the
 * inherited writeToShpFile. dataAccess drives the chain: buildDownloadURL, opening the stream,
 * writeToFile, downloadFeatures, downloadCollection, transformCollection, and then
 * transformFeature with filterType for each feature. The parser resolves feature types against a
 * remote schema; when that fails it returns a map, which downloadCollection also handles. The
 * single Options action opens a date dialog on a model that the plugin keeps for its whole
 * lifetime.
 */
package hec.dgt.plugins.noaaprecip;

import com.vividsolutions.jts.geom.Envelope;

import hec.dgt.plugins.WfsToShpPlugin;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.xml.parsers.ParserConfigurationException;

import org.geotools.data.DataUtilities;
import org.geotools.feature.AttributeTypeBuilder;
import org.geotools.feature.FeatureCollection;
import org.geotools.feature.FeatureCollections;
import org.geotools.feature.simple.SimpleFeatureBuilder;
import org.geotools.feature.simple.SimpleFeatureTypeBuilder;
import org.geotools.geometry.jts.ReferencedEnvelope;
import org.geotools.gml3.ApplicationSchemaConfiguration;
import org.geotools.xml.Configuration;
import org.geotools.xml.Parser;
import org.opengis.feature.simple.SimpleFeature;
import org.opengis.feature.simple.SimpleFeatureType;
import org.opengis.feature.type.AttributeDescriptor;
import org.opengis.feature.type.AttributeType;
import org.opengis.feature.type.GeometryDescriptor;
import org.opengis.referencing.FactoryException;
import org.opengis.referencing.NoSuchAuthorityCodeException;
import org.opengis.referencing.crs.CoordinateReferenceSystem;
import org.xml.sax.SAXException;

public class NoaaPrecipPlugin extends WfsToShpPlugin {
	/**
	 * The schema address given to the GML parser; %26 is an encoded ampersand in the query.
	 */
	private static final String SCHEMA_LOCATION = "http://gis.ncdc.noaa.gov/webservices/cdo/preciphr/MapServer/WFSServer"
			+ "?request=DescribeFeatureType%26version=1.0.0%26typename=Hourly_Precipitation";
	private static final String NAMESPACE = "preciphr";
	public static final String LAYER_TITLE = "NoaaPreci";
	public static final String LAYER_NAME = "Hourly_Precipitation";
	private static final Logger logger = Logger.getLogger(NoaaPrecipPlugin.class.getName());
	private static final String GET_CAPABILITIES = "http://gis.ncdc.noaa.gov/arcgis/services/cdo/preciphr/MapServer/WFSServer?"
			+ "request=GetCapabilities&service=WFS&version=1.0.0";
	private static NoaaPrecipPlugin _plugin;
	private NoaaPrecipDialog _dialog;
	/**
	 * Created once per plugin and given to every options dialog, so dates chosen in one opening
	 * are shown in the next.
	 */
	private NoaaPrecipModel _model = new NoaaPrecipModel();


	/**
	 * Runs each step in order: it builds the GetFeature URL from bounds, opens the network stream,
	 * copies it to disk, then parses the local copy into the shapefile at outputFile.
	 */
	public void dataAccess(String capabilities, String typename, File outputFile, ReferencedEnvelope bbox, String bounds)
			throws IOException, NoSuchAuthorityCodeException, FactoryException {
        URL downloadURL = buildDownloadURL(capabilities, typename, bounds);
        
        InputStream in = downloadURL.openStream();
        
        in =  writeToFile(in);
        logger.log(Level.WARNING, "The gis.ncdc.noaa.gov server doesn't seem to honor the bbox parameter and instead returns all the data.  This can be a 4MB file and take > 5 minutes to download and process.");
        downloadFeatures(typename, outputFile, in);
	}

	/**
	 * Copies the stream into a local GML file and returns a stream reading that file.
	 */
	private InputStream writeToFile(InputStream input) throws IOException {
		// The name is relative to the working directory and made unique by the millisecond clock;
		// the file is not deleted in this class.
		String filename = "gmlOut_" + System.currentTimeMillis() + ".gml";
		// With null input nothing is written, so the reopen below succeeds only if a file with
		// this name already exists; otherwise a warning is logged and null is returned.
		if (input != null) {
			try {
				OutputStream os = null;
				try {
					os = new FileOutputStream(filename);
					final int bufferSize = 4096;
				    final byte[] buffer = new byte[bufferSize];
				    int n;
				    // On an IOException the copy stops and the exception reaches the caller; the
				    // partial file is left on disk.
				    while ((n = input.read(buffer)) != -1) {
				        os.write(buffer, 0, n);
					}
				    
				} catch (FileNotFoundException e) {
					logger.warning("writeToFile: Caught FileNotFoundException.\n" + e.getLocalizedMessage());
					
				} catch (IOException e) {
					logger.warning("writeToFile: Caught IOException.\n" + e.getLocalizedMessage());
					throw e;
				} finally {
				    try {
						if (os != null) {
							os.close();
						}
					} catch (IOException e) {
						logger.warning("writeToFile: Caught IOException.\n" + e.getLocalizedMessage());
					}
				}
			} finally {
				try {
					input.close();
				} catch (IOException e) {
					logger.warning("writeToFile: Caught IOException.\n" + e.getLocalizedMessage());
				}
			}
		}
		
		// The caller owns this stream and must close it.
		InputStream retval = null;
		try {
			retval = new FileInputStream(filename);
		} catch (FileNotFoundException e) {
			logger.warning("writeToFile: Caught FileNotFoundException.\n" + e.getLocalizedMessage());
		}
		
		return retval;
	}

	public void downloadFeatures(String typename, File outputFile, InputStream in) throws IOException,
			MalformedURLException {
		try {
			FeatureCollection<SimpleFeatureType, SimpleFeature> collection = null;

			// Parse failures are logged and passed to the caller as an IOException, and no
			// shapefile is written. An IOException propagates to the caller.
			collection = FeatureCollections.newCollection();
			// Fills the empty collection passed in and returns that same collection.
			collection = downloadCollection(in, collection);
			// Write out a shp
			writeToShpFile(typename, collection, outputFile.toURI().toURL());

		} catch (ParserConfigurationException e) {
			logger.log(Level.SEVERE, "downloadFeatures:Caught ParserConfigurationException.", e);
			throw new IOException(e.getMessage(), e);
		} catch (SAXException e) {
			logger.log(Level.SEVERE, "downloadFeatures:Caught SAXException.", e);
			throw new IOException(e.getMessage(), e);
		}
	}

	private FeatureCollection<SimpleFeatureType, SimpleFeature> downloadCollection(InputStream in,
			FeatureCollection<SimpleFeatureType, SimpleFeature> collection)
			throws IOException, SAXException, ParserConfigurationException {
		// The shape of the result depends on whether the parser could resolve the remote schema: a
		// FeatureCollection if it could, a HashMap of element contents if not.
		Configuration configuration = new ApplicationSchemaConfiguration(NAMESPACE, SCHEMA_LOCATION);
		Parser parser = new Parser(configuration);
		Object features = parser.parse(in);

		// In the map form, features sit under the featureMember key, and only the list's first
		// element is checked before the whole list is treated as SimpleFeatures.
		if (features instanceof HashMap) {
			HashMap map = (HashMap) features;
			logger.info("Got back a HashMap.  Because the schema at " + SCHEMA_LOCATION
					+ " didn't parse.");
			Object entry = map.get("featureMember");
			if (entry instanceof List <?>) {
				@SuppressWarnings("unchecked")
				List <SimpleFeature> list = (List<SimpleFeature>) entry;
				// Now attempt to handle the list.
				Object listElement = list.get(0);
				if (listElement instanceof SimpleFeature) {
					logger.log(Level.FINE, "Hashmap contained a list of features.");

					FeatureCollection<SimpleFeatureType, SimpleFeature> source = DataUtilities.collection(list);
					transformCollection(source, collection);
				}
			}
		} else if (features instanceof FeatureCollection) {
			FeatureCollection<SimpleFeatureType, SimpleFeature> source = (FeatureCollection<SimpleFeatureType, SimpleFeature>) features;
			transformCollection(source, collection);
		}
		return collection;
	}

	/**
	 * Retypes each source feature into dest and returns how many it copied.
	 */
	private int transformCollection(FeatureCollection<SimpleFeatureType, SimpleFeature> source,
			FeatureCollection<SimpleFeatureType, SimpleFeature> dest) {
		SimpleFeatureType schema = source.getSchema();

		// Simple type dump.
		logger.log(Level.FINE, "Input feature type: " + DataUtilities.spec(schema));
		int count = 0;
		Iterator<SimpleFeature> iterator = source.iterator();
		while (iterator.hasNext()) {
			SimpleFeature feature = iterator.next();
			dest.add(transformFeature(feature));
			count++;
		}
		// Closing through the collection releases whatever the iterator holds.
		source.close(iterator);

		schema = dest.getSchema();

		// Simple type dump.
		logger.log(Level.FINE, "Output " + count + " features type: " + DataUtilities.spec(schema));
		return count;
	}

	/**
	 * Builds a reduced type for this feature and copies its values into it; retype fills the new
	 * type's attributes by name, so dropped attributes simply vanish. The ignore sets and the type
	 * are rebuilt for every feature.
	 */
	private SimpleFeature transformFeature(SimpleFeature input) {
		SimpleFeature retval = null;
		Set<Class> ignoreClasses = new HashSet<Class>();
		ignoreClasses.add(Object.class);
		ignoreClasses.add(Envelope.class);

		Set<String> ignoreNames = new HashSet<String>();
		ignoreNames.add("description");
		ignoreNames.add("name");
		ignoreNames.add("SE_ANNO_CAD_DATA");
		ignoreNames.add("location");

		SimpleFeatureType newType = filterType(input.getFeatureType(), ignoreNames, ignoreClasses);

		SimpleFeatureBuilder featureBuilder = new SimpleFeatureBuilder(newType);
		retval = SimpleFeatureBuilder.retype(input, featureBuilder);

		return retval;
	}

	/**
	 * Keeps each attribute in its original order unless its binding is in ignoreClasses or its
	 * name is in ignoreNames. The name test is made only when the class test passes. Geometry
	 * attributes are rebuilt with the lat/lon CRS, and the rest are copied as they are. For
	 * example, [description:String, geom:Point, value:Double, bounds:Envelope] becomes
	 * [geom:Point, value:Double].
	 */
	private SimpleFeatureType filterType(SimpleFeatureType schema, Set<String> ignoreNames, Set<Class> ignoreClasses) {
		SimpleFeatureTypeBuilder build = new SimpleFeatureTypeBuilder();

		build.setName(schema.getName());
		GeometryDescriptor defaultGeometryType = null;

		for (int i = 0; i < schema.getAttributeCount(); i++) {
			AttributeDescriptor descriptor = schema.getDescriptor(i);
			// getDefaultLatLonCRS comes from the parent class and is fetched again for each
			// attribute.
			CoordinateReferenceSystem crs = getDefaultLatLonCRS();

			boolean containsClass = false;
			boolean containsName = false;
			
			AttributeType descriptorType = descriptor.getType();
			if (ignoreClasses != null) {
				containsClass = ignoreClasses.contains(descriptorType.getBinding());
			} 
			
			if (!containsClass) {
				if (ignoreNames != null) {
					containsName = ignoreNames.contains(descriptor.getName().toString());
				}

				if (!containsName) {

					if (descriptor instanceof GeometryDescriptor) {
						defaultGeometryType = handleGeometryAttribute(schema, crs, build,
								defaultGeometryType, descriptor);
					} else {
						build.add(descriptor);
					}
				}
			}
		}
		// If no geometry attribute survives filtering, no default geometry is set on the new type.
		if (defaultGeometryType != null) {
			build.setDefaultGeometry(defaultGeometryType.getLocalName());
		}
		SimpleFeatureType buildFeatureType = build.buildFeatureType();
		return buildFeatureType;
	}

	/**
	 * Copies the geometry attribute's name, binding and nillability but gives it the given CRS,
	 * adds it to the builder, and returns the descriptor that should be the default. For example,
	 * with geometries A then B where B is the schema's default, A is chosen first and then
	 * replaced by B.
	 */
	private static GeometryDescriptor handleGeometryAttribute(SimpleFeatureType schema, CoordinateReferenceSystem crs,
			SimpleFeatureTypeBuilder factory, GeometryDescriptor defaultGeometryType,
			AttributeDescriptor attributeType) {
		GeometryDescriptor geometryType = (GeometryDescriptor) attributeType;
		
        AttributeTypeBuilder builder = new AttributeTypeBuilder();
        builder.setName( geometryType.getLocalName() );
        builder.setBinding( geometryType.getType().getBinding() );
        builder.setNillable( geometryType.isNillable() );
        
        builder.setCRS(crs);
        
        GeometryDescriptor geometry = builder.buildDescriptor(geometryType.getLocalName(), builder.buildGeometryType());
				
		if (defaultGeometryType == null) {
			defaultGeometryType = geometry;
		} else if (geometryType == schema.getGeometryDescriptor()) {
			// the schema's own default geometry takes precedence
			defaultGeometryType = geometry;
		}
		factory.add(geometry);
		return defaultGeometryType;

	}

	/**
	 * Takes the part of getCapabilities() before '?' as the base and appends a GetFeature query
	 * with an OGC BBOX filter in EPSG:4326 that asks for GML2 output. The filter XML goes into the
	 * URL as it is, except for the %20 spaces. The capabilities argument is not read here.
	 */
	private URL buildDownloadURL(String capabilities, String typename, String bounds) throws MalformedURLException {
		StringBuilder query = new StringBuilder(450);
        query.append( getCapabilities().substring(0, getCapabilities().indexOf('?')) );
        query.append("?service=WFS&version=1.0.0&request=GetFeature&TYPENAME=");
        query.append(typename);
    	query.append("&FILTER=<Filter><BBOX><PropertyName>Geometry</PropertyName><Box%20srsName='EPSG:4326'><coordinates>");
    	query.append(getSelectionBoundsAsBBoxString(bounds));
    	query.append("</coordinates></Box></BBOX></Filter>&SRSNAME=EPSG:4326&OUTPUTFORMAT=GML2");
		String queryString = query.toString();
		logger.log(Level.FINE, "Downloading from: " + queryString);
        URL downloadURL = new URL(queryString);
        return downloadURL;
	}

	/**
	 * Replaces the second comma of the bounds string with an encoded space.
	 */
	private String getSelectionBoundsAsBBoxString(String bounds) {
		int first = bounds.indexOf(',');
		int second = bounds.indexOf(',', first + 1);
		String retval = bounds.substring(0, second) + "%20" + bounds.substring(second + 1);
		return retval;
	}

	@Override
	public String getDescription() {
		return getName();
	}

	@Override
	public String getName() {
		return "NOAA Precip";
	}

	public void showOptionsDialog() {
		// A new modal dialog with no owner is built each time on the shared model, so setVisible
		// blocks until the user presses OK or Cancel.
		_dialog = new NoaaPrecipDialog(null, true, _model);
		_dialog.setVisible(true);

	}

	@Override
	public String toString() {
		return getName();
	}

	public static void main(String[] args) {
	}

	@Override
	public String getLayerName() {
		return LAYER_NAME;
	}
	
	@Override
	public String getLayerTitle() {
		return LAYER_TITLE;
	}
	
	@Override
	public String getCapabilities() {
		return GET_CAPABILITIES;
	}

	/**
	 * Returns a single Options action, which opens the date dialog.
	 */
	public Action[] getActions() {
		AbstractAction act = new AbstractAction("Options") {

			@Override
			public void actionPerformed(ActionEvent e) {
				showOptionsDialog();
			}
			
		};
		return new Action[] {act};

	}
}
