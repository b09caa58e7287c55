/*
 * Builds the download address by appending the key to a fixed service URL. It copies the response
 * body to a file under the target directory in 1024-byte reads through a 10240-byte output buffer,
 * and closes each stream in the finally block. The constructor only records the key and the file
 * path, and run() does all the work on whatever thread calls it.
 */
package hec.dgt.plugins.demdownload;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.logging.Logger;

/**
 * Streams one download, identified by its key, into a file. Failures are printed, not rethrown, and
 * leave no file, so a file at the path is a complete download.
 */
public class DemDownloadChunk implements Runnable {

    private static final Logger logger =
            Logger.getLogger(
            DemDownloadChunk.class.getName());
    private static final String DOWNLOADURL =
            "http://extract.cr.usgs.gov/axis2/services/DownloadService/getData?downloadID=";
    private String downloadKey = null;
    private String fname = null;

    public DemDownloadChunk(String id, String name,
            String target) {

        downloadKey = id;
        // Plain concatenation: target "out" and name "a.zip" give "out/a.zip", and a target
        // already ending in "/" gets a second one.
        fname = target + "/" + name;
    }

    /**
     * The key is appended unencoded; overriding this changes the address that run() fetches.
     */
    protected String createDownloadURL(String key) {
        return DOWNLOADURL + key;
    }

    @Override
    public void run() {
        logger.finer("run(): start chunk download");
        BufferedInputStream _in = null;
        FileOutputStream _fout = null;
        BufferedOutputStream _bout = null;

        File outFile = new File(fname);
        // Becomes true only when the copy loop has reached end of stream; otherwise the finally
        // block deletes the file.
        boolean complete = false;


        try {
            URL url = new URL(createDownloadURL(downloadKey));

            URLConnection urlc =
                    url.openConnection();
            _in = new BufferedInputStream(urlc.getInputStream());

            _fout = new
                    FileOutputStream(outFile);
            _bout = new
                    BufferedOutputStream(_fout,
                    10240);
            byte[] data = new byte[1024];
            int size = 0;
            int i = 0;
            int totalBytesRead = 0;


            // read returns -1 only at end of stream, so a zero-length read just loops again; each
            // pass writes exactly the bytes read.
            while ((size = _in.read(data, 0, 1024)) >= 0) {
                _bout.write(data, 0, size);
                i++;
                totalBytesRead += size;
                // Logs every 500 reads, which is at most 512,000 bytes apart because a read can
                // return fewer than 1024 bytes.
                if (i % 500 == 0) {
                    logger.finer("" + fname + " " + i + " Total Bytes Read=" + totalBytesRead);
                }
            }
            logger.finer("DemDownloadChunk.run(): finished chunk download");
            complete = true;
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The buffered stream is closed first so that its remaining bytes are flushed into the
            // file stream before that stream is closed. Closing the file stream again afterwards
            // has no further effect.
            if (_bout != null) {
                try {
                    _bout.close();
                } catch (IOException e) {
                    logger.finer("DemDownloadChunk.run(): IOException trying to close the OutputStream");
                    e.printStackTrace();
                }
            }
            if (_fout != null) {
                try {
                    _fout.close();
                } catch (IOException e) {
                    logger.finer("DemDownloadChunk.run(): IOException trying to close the FileOutputStream");
                    e.printStackTrace();
                }
            }
            if (_in != null) {
                try {
                    _in.close();
                } catch (IOException e) {
                    logger.finer("DemDownloadChunk.run(): IOException trying to close the BufferedInputStream");
                    e.printStackTrace();
                }
            }
            // A failed download leaves no partial file, nor one from an earlier run.
            if (!complete) {
                outFile.delete();
            }
        }
        logger.finer("run(): finished chunk download");
    }
}
