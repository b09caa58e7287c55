package hec.dgt.plugins.hucs;

import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKTReader;

import hec.dgt.api.DataGatheringPlugin;
import hec.dgt.api.ProgressPublisher;
import hec.dgt.plugins.WfsToShpPlugin;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Action;

import org.geotools.referencing.CRS;
import org.opengis.referencing.FactoryException;

/**
 * Fixed layer settings for the hucs layer. getDescription reuses the display name.
 */
public class HucToShpPlugin extends WfsToShpPlugin implements DataGatheringPlugin {

	private final static String LAYER_TITLE = "HUCS";
	private static final String LAYER_NAME = "hucs";
	private static final String GET_CAPABILITIES = "http://services.nationalmap.gov/arcgis/rest/services/WFS/selectable_polygons/MapServer?REQUEST=GetCapabilities&service=wfs&version=1.0.0";
	private static HucToShpPlugin _plugin;

	@Override
	public String getName() {
		return "HUCS to SHP";
	}

	@Override
	public String getDescription() {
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

	/**
	 * Returns the full GetCapabilities request, which asks for WFS version 1.0.0.
	 */
	@Override
	public String getCapabilities() {
		return GET_CAPABILITIES;
	}

	@Override
	public List<Callable<File>> download(ProgressPublisher progress, String boundingShape, String crsWKT, File destDirectory) {
		try {
			CRS.parseWKT(crsWKT);
			File file = new File(destDirectory, "hucs.shp");
			dataAccess(getCapabilities(), getLayerName(), file, new WKTReader().read(boundingShape));
			if (file.isFile()) {
				return Collections.singletonList(() -> file);
			}
		} catch (FactoryException | ParseException | IOException ex) {
			Logger.getLogger(HucToShpPlugin.class.getName()).log(Level.SEVERE, null, ex);
		}
		return null;
	}

	public Action[] getActions() {
		return null;
	}
}
