/*
 * Connects a USGS gage download to the data-gathering framework. download parses the caller's
 * bounding shape and CRS from WKT, reprojects the shape's envelope into a WGS 84 geographic CRS,
 * and hands that envelope, the destination folder and a clone of the saved options to a single
 * UsgsDssCallable for the caller to run. The Swing actions open an options dialog, built on first
 * use, and open the last DSS file recorded in preferences. getStationsForStates separately writes
 * a station table for every state code, using a fixed pool of eight threads.
 */
package hec.dgt.plugins.usgsdss;

import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKTReader;

import hec.dgt.api.ProgressPublisher;
import hec.dgt.plugin.AbstractDataGatheringPlugin;

import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.Preferences;

import javax.swing.AbstractAction;
import javax.swing.Action;

import org.geotools.data.ows.CRSEnvelope;
import org.geotools.referencing.CRS;
import org.opengis.referencing.FactoryException;
import org.opengis.referencing.crs.CoordinateReferenceSystem;

public class UsgsDssPlugin extends AbstractDataGatheringPlugin {

    private static final Logger logger = Logger.getLogger(UsgsDssPlugin.class.getName());
    private static UsgsDssPlugin _plugin;
    private UsgsDssOptionsDialog _dialog;
    /**
     * WKT for WGS 84 geographic coordinates (EPSG 4326); getUSGS_CRS parses this string again on
     * every call.
     */
    private static final String GEO_CRS = "GEOGCS[\"WGS 84\",\n"
            + "    DATUM[\"WGS_1984\",\n"
            + "        SPHEROID[\"WGS 84\",6378137,298.257223563,\n"
            + "            AUTHORITY[\"EPSG\",\"7030\"]],\n"
            + "        AUTHORITY[\"EPSG\",\"6326\"]],\n"
            + "    PRIMEM[\"Greenwich\",0,\n"
            + "        AUTHORITY[\"EPSG\",\"8901\"]],\n"
            + "    UNIT[\"degree\",0.01745329251994328,\n"
            + "        AUTHORITY[\"EPSG\",\"9122\"]],\n"
            + "    AUTHORITY[\"EPSG\",\"4326\"]]";

    @Override
    public String getName() {
        return "USGS Gage Data";
    }

    @Override
    public String getDescription() {
        return getName();
    }

    /**
     * The dialog is built and filled from saved options only on the first call; later calls show
     * the same dialog without this method refilling the form.
     */
    public void showOptionsDialog() {
        if (_dialog == null) {
            UsgsDssOptions options = new UsgsDssOptions();
            options.load();
            _dialog = new UsgsDssOptionsDialog(null, true, options);
            _dialog.fillForm();
            _dialog.pack();
            _dialog.setLocationRelativeTo(_dialog.getParent());
        }
        _dialog.setVisible(true);
    }

    /**
     * Returns null, not an empty list, when either WKT fails to parse, the CRS cannot be built or
     * the options cannot be cloned; these exceptions are only logged. Otherwise it returns a
     * one-element list, and nothing is downloaded until the caller invokes that callable.
     */
    public List<Callable<File>> download(ProgressPublisher progress, String boundingShape, String crsWKT, File destDirectory) {
        List<Callable<File>> callables = null;
        WKTReader reader = new WKTReader();
        try {
            Geometry read = reader.read(boundingShape);

            // srcCrs describes the coordinates of boundingShape; geoCrs is the target the envelope
            // is expressed in.
            CoordinateReferenceSystem srcCrs = CRS.parseWKT(crsWKT);
            CoordinateReferenceSystem geoCrs = getUSGS_CRS();

            //Note that this is not exact. We are finding the envelope of boundingShape AFTER 
            //transforming it from srcCrs to geoCrs.
            CRSEnvelope env = UsgsDssUtil.getEnvelop(read, srcCrs, geoCrs);

            //the callable gets its own copy of the saved options
            UsgsDssOptions options = new UsgsDssOptions();
            options.load();
            UsgsDssOptions optioncopy = options.clone();

            if (envelopLooksOkay(env)) {
                callables = new ArrayList<>();
                callables.add(new UsgsDssCallable(progress, env, destDirectory, optioncopy));
            }
        } catch (ParseException ex) {
            Logger.getLogger(UsgsDssPlugin.class.getName()).log(Level.SEVERE, null, ex);
        } catch (FactoryException ex) {
            Logger.getLogger(UsgsDssPlugin.class.getName()).log(Level.SEVERE, null, ex);
        } catch (CloneNotSupportedException ex) {
            Logger.getLogger(UsgsDssPlugin.class.getName()).log(Level.SEVERE, null, ex);
        }

        return callables;
    }

    private boolean envelopLooksOkay(CRSEnvelope env) {
        //currently every envelope is accepted
        return true;

    }

    /**
     * Throws FactoryException if the WKT cannot be parsed.
     */
    public static CoordinateReferenceSystem getUSGS_CRS() throws FactoryException {
        return CRS.parseWKT(GEO_CRS);
    }

    public Action[] getActions() {

        Action act = new AbstractAction("Options") {
            public void actionPerformed(ActionEvent e) {
                showOptionsDialog();
            }
        };

        Action opendss = new AbstractAction("Open Dss File") {
            public void actionPerformed(ActionEvent e) {

                // The path comes from the preference node of UsgsDssCallable's package under the
                // key lastUsedDssFile. A missing key, an empty path or a file that no longer
                // exists makes the action do nothing.
                Preferences callablePackage = Preferences.userNodeForPackage(UsgsDssCallable.class);

                String absolutePath = callablePackage.get("lastUsedDssFile", null);

                if (!(absolutePath == null || absolutePath.isEmpty())) {
                    File dssFile = new File(absolutePath);
                    if (dssFile.exists()) {
                        try {
                            // Opens the file with the desktop's default application for its type;
                            // an IOException, such as when no application is associated, is only
                            // logged.
                            Desktop.getDesktop().open(dssFile);

                        } catch (IOException ex) {
                            Logger.getLogger(UsgsDssPlugin.class.getName()).log(Level.SEVERE, null, ex);

                        }
                    }
                }
            }
        };

        Action[] actions = {act, opendss};
        return actions;
    }

    public String toString() {
        return "USGS Gages";
    }

    public static void main(String[] args) {
    }

    /**
     * One callable is built per state code before any run, then all are run on eight threads;
     * invokeAll blocks until every task has finished or failed.
     */
    public static void getStationsForStates() throws IOException {

        List<Callable<File>> stationListCallables = new ArrayList<>();
        for (final String stateCode : UsgsDssUtil.STATE_CODES) {

            Callable<File> stationListCallable = buildCallable(stateCode);
            stationListCallables.add(stationListCallable);
        }

        ExecutorService es = Executors.newFixedThreadPool(8);
        try {

            List<Future<File>> invoked = es.invokeAll(stationListCallables);
            for (Future<File> future : invoked) {
                try {
                    // get is called only to surface a task's failure, and the returned file is
                    // ignored. Each ExecutionException is logged, so the loop still checks the
                    // remaining states.
                    future.get();
                } catch (ExecutionException ex) {
                    Logger.getLogger(UsgsDssPlugin.class.getName()).log(Level.SEVERE, null, ex);
                }
            }

        } catch (InterruptedException e) {
            // Restores the interrupt flag for callers; the remaining futures are then not checked.
            Thread.currentThread().interrupt();
        } finally {
            // Shutting down in finally lets the pool threads end whether the tasks completed or
            // the wait was interrupted.
            es.shutdown();
        }
    }

    /**
     * stateCode is captured so each task writes only its own state's table when run; nothing is
     * fetched while the callable is being built.
     */
    private static Callable<File> buildCallable(final String stateCode) throws MalformedURLException, IOException {
        return new Callable<File>() {
            public File call() throws Exception {
                return UsgsDssUtil.writeTSVForState(stateCode);
            }
        };
    }
}
