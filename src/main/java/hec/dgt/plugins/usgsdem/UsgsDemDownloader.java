package hec.dgt.plugins.usgsdem;

import hec.dgt.api.ProgressPublisher;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * API for downloading the USGS Digital Elevation Model data.
 */
public interface UsgsDemDownloader {
    /**
     * Retrieves the downloadable dem file as a List of Callables so the caller may optimize the downloads in multi-thread
     * scenario.
     * @param progress Publishes progress information for interested parties
     * @param boundingShape The area to download
     * @param crsWKT The coordinate reference system as well known text
     * @param destDirectory The output directory of the file
     * @param options options for downloading the dem file
     * @return the download tasks
     * @throws IOException
     */
    public List<Callable<File>> download(ProgressPublisher progress, String boundingShape, String crsWKT, File destDirectory, UsgsDemOptions options) throws IOException;
}
