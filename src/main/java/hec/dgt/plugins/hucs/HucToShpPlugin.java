/*
 * Describes a WFS layer to the shapefile-export base class: a fixed layer name, title and
 * GetCapabilities request for a polygon map service, with download passed unchanged to that base
 * class.
 */
package hec.dgt.plugins.hucs;

import hec.dgt.api.DataGatheringPlugin;
import hec.dgt.api.ProgressPublisher;
import hec.dgt.plugins.WfsToShpPlugin;

import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.Action;

public class HucToShpPlugin extends WfsToShpPlugin implements DataGatheringPlugin {

	private final static String LAYER_TITLE = "HUCS";
	private static final String LAYER_NAME = "hucs";
	/**
	 * Asks for WFS version 1.0.0 capabilities; getCapabilities() hands out this request string as
	 * it is.
	 */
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

	@Override
	public String getCapabilities() {
		return GET_CAPABILITIES;
	}

	@Override
	public List<Callable<File>> download(ProgressPublisher progress, String boundingShape, String crsWKT, File destDirectory) {
		// The base class fetches the layer in the shape's box and writes hucs.shp.
		return super.download(progress, boundingShape, crsWKT, destDirectory);
	}

	/**
	 * Returns null rather than an empty array, so callers need a null check before iterating.
	 */
	public Action[] getActions() {
		return null;
	}
}
