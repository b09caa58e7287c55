/*
 * Fetches the soils layer from a WFS service into a shapefile for a caller-given area, reusing the
 * inherited WFS-to-shapefile transfer. download checks the coordinate system WKT and parses the
 * bounding shape WKT. It then passes the capabilities request, layer name, target file and shape
 * to dataAccess. The transfer runs inside download itself, so the single task it returns only
 * hands back the finished soils.shp. The name, title and capabilities getters feed the same
 * inherited machinery.
 */
package hec.dgt.plugins.usdasoils;

import com.vividsolutions.jts.geom.Geometry;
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
import javax.swing.Icon;

import org.geotools.referencing.CRS;
import org.opengis.referencing.FactoryException;

public class UsdaSoilsPlugin extends WfsToShpPlugin implements DataGatheringPlugin {
    private static final String LAYER_TITLE = "Soils";
	private static final String LAYER_NAME = "MapunitPolyExtended";
	private static final String GET_CAPABILITIES = "http://sdmdataaccess.nrcs.usda.gov/Spatial/SDMWGS84Geographic.wfs?SERVICE=WFS&VERSION=1.0.0&REQUEST=GetCapabilities";
	private static UsdaSoilsPlugin _plugin;
        
        @Override
    public String getDescription() {
        return "USDA Soils Data";
    }
    
    @Override
	public String getName() {
        return "Soils";
    }
	
	public static void main(String[] args)
	{
	}
	
	@Override
	public String getLayerName(){
		return LAYER_NAME;
	}
	
        @Override
        public String getLayerTitle(){
            return LAYER_TITLE;
        }
        
	@Override
	public String getCapabilities(){
		return GET_CAPABILITIES;
	}
	
        @Override
        public List<Callable<File>> download(ProgressPublisher progress, String boundingShape, String crsWKT, File destDirectory ) {
            // Stays null when any parse or transfer step throws, so callers get null rather than
            // an empty list on failure.
            List<Callable<File>> retval = null;       
                try {
                    // Parsed only to validate the coordinate reference system.
                    CRS.parseWKT(crsWKT);
                    WKTReader reader = new WKTReader();
                    Geometry geometry = reader.read(boundingShape);
                    // A fixed file name, so a second download into the same directory targets the
                    // same soils.shp.
                    File file = new File(destDirectory, "soils.shp");
                    // Blocks until the transfer finishes; the geometry is passed as parsed, with
                    // no reprojection to the service's coordinate system.
                    dataAccess(getCapabilities(), getLayerName(), file, geometry);
                    // Null, as on an error, when no soils met the shape and nothing was written.
                    if (file.isFile()) {
                        retval = Collections.singletonList(() -> file);
                    }
               } catch (FactoryException ex) {
                // Each handler logs under the WfsToShpPlugin logger name and falls through to
                // return null.
                Logger.getLogger(WfsToShpPlugin.class.getName()).log(Level.SEVERE, null, ex);
            } catch (ParseException ex) {
                Logger.getLogger(WfsToShpPlugin.class.getName()).log(Level.SEVERE, null, ex);
            } catch (IOException ex) {
                Logger.getLogger(WfsToShpPlugin.class.getName()).log(Level.SEVERE, null, ex);
            }
                
            return retval;
        }
    public Action[] getActions() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public Icon getIcon() {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
