/*
 * Plugin whose download step returns a single task: a NassCallable holding the progress publisher,
 * destination, bounding shape and CRS WKT. The caller decides when to run it.
 */
package hec.dgt.plugins.nass;

import hec.dgt.api.ProgressPublisher;
import hec.dgt.plugin.AbstractDataGatheringPlugin;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.Action;

public class NassPlugin extends AbstractDataGatheringPlugin {

    public List<Callable<File>> download(ProgressPublisher progress, String boundingShape,
            String crsWKT, File destDirectory) {
        List<Callable<File>> list = new ArrayList<>();
        // The constructor takes the directory before the shape, unlike the parameter order of
        // download.
        list.add(new NassCallable(progress, destDirectory, boundingShape, crsWKT));
        return list;
    }

    @Override
    public String getName() {
        return "NASS Downloader";
    }

    public Action[] getActions() {
        return new Action[0];
    }
}
