/*
 * Plugin entry point for elevation downloads: download hands the request to a new
 * UsgsDemAreaDownloader with a fresh UsgsDemOptions and returns its tasks unchanged.
 */
package hec.dgt.plugins.usgsdem;

import hec.dgt.api.DataGatheringPlugin;
import hec.dgt.api.ProgressPublisher;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.Action;
import javax.swing.Icon;

public class UsgsDemDataGatheringPlugin implements DataGatheringPlugin {
    public List<Callable<File>> download(ProgressPublisher progress, String boundingShape, String crsWKT, File destDirectory) {
        UsgsDemAreaDownloader downloader = new UsgsDemAreaDownloader();
        try {
            return downloader.download(progress, boundingShape, crsWKT, destDirectory, new UsgsDemOptions());
        } catch (IOException ex) {
            // The downloader declares IOException but this download does not, so the exception is
            // rethrown unchecked with the same message and cause.
            throw new RuntimeException(ex.getMessage(), ex);
        }
    }
    
    @Override
    public String toString(){
        // Makes the plugin's string form its display name.
        return getName();
    }

    @Override
    public String getName() {
        return "USGS DEM";
    }

    public String getDescription() {
        return "Downloads 1 degree Arc Second FLT Data from the USGS.";
    }

    public Icon getIcon() {
        return null;
    }

    public Action[] getActions() {
        return new Action[0];
    }
}
