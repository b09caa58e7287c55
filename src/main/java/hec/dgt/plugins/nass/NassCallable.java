/*
 * Task created by NassPlugin.download that parses the clipping geometry and the coordinate system
 * from their WKT text; the parsed objects are not kept, and call() returns a null file.
 */
package hec.dgt.plugins.nass;

import com.vividsolutions.jts.io.WKTReader;

import hec.dgt.api.ProgressPublisher;
import hec.map.crs.CRS;

import java.io.File;
import java.util.concurrent.Callable;

public class NassCallable implements Callable<File> {

    private final ProgressPublisher mPublisher;
    private final String mCrsWkt;
    private final String mClippingGeometry;
    private final File mOutputDirectory;

    public NassCallable(ProgressPublisher pp, File outputDirectory, String clippingGeometry, String crsWKT) {
        mPublisher = pp;
        mOutputDirectory = outputDirectory;
        mClippingGeometry = clippingGeometry;
        mCrsWkt = crsWKT;
    }

    @Override
    public File call() throws Exception {
        File outputFile = null;

        WKTReader wktReader = new WKTReader();
        // A malformed geometry throws JTS ParseException, which propagates out of call().
        wktReader.read(mClippingGeometry);
        CRS.getDefault().parseWkt(mCrsWkt);

        return outputFile;
    }
}
