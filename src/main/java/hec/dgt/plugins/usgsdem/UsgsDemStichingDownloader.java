/*
 * Implements the downloader interface with a download method that throws
 * UnsupportedOperationException on every call, so no tile tasks are returned for any input.
 */
package hec.dgt.plugins.usgsdem;

import hec.dgt.api.ProgressPublisher;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.Callable;

public class UsgsDemStichingDownloader implements UsgsDemDownloader{

    @Override
    public List<Callable<File>> download(ProgressPublisher progress, String boundingShape, String crsWKT, File destDirectory, UsgsDemOptions options) throws IOException {
        throw new UnsupportedOperationException("Not supported yet.");
    }
    
}
