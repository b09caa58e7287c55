/*
 * Downloads an aerial image covering a bounding shape from a map server and describes it with an
 * image map descriptor. download checks that the stored options are provisioned and returns one
 * deferred task. When that task runs, it parses the CRS and shape from WKT and asks the options
 * for a GetMap request. It then streams the response to a file while publishing progress, checks
 * the returned content type, and writes an .img descriptor whose extent is the shape's envelope.
 * The single options object is reloaded whenever getOptions or showOptionsDialog runs, and the
 * dialog built in showOptionsDialog is attached to it as its view.
 */
package hec.dgt.plugins.aerial;

import com.rma.util.I18n;
import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.io.WKTReader;

import hec.dgt.api.ProgressPublisher;
import hec.dgt.plugin.AbstractDataGatheringPlugin;
import hec.map.WorldPt;
import hec.map.WorldRect;
import hec.map.image.ImageMap;

import java.awt.event.ActionEvent;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.Action;

import org.geotools.data.wms.request.GetMapRequest;
import org.geotools.referencing.CRS;
import org.opengis.referencing.crs.CoordinateReferenceSystem;

public class AerialPhotosPlugin extends AbstractDataGatheringPlugin {

    private static final Logger logger = Logger.getLogger(AerialPhotosPlugin.class.getName());
    private static final String EPSG_4326 = "EPSG:4326";


    private AerialPhotosView _dialog;

    /**
     * The real view is attached in showOptionsDialog.
     */
    private AerialPhotosOptions _options = new AerialPhotosOptions(null);

    private static AerialPhotosPlugin _plugin;

    /**
     * The dialog is created modal with no owner frame, so showing it blocks the caller until OK or
     * Cancel closes it.
     */
    private AerialPhotosView createView(AerialPhotosModel pluginOptions) {

        AerialPhotosOptionsDialog optionsDialog = new AerialPhotosOptionsDialog(null,
                true,
                pluginOptions);

        optionsDialog.setLocationRelativeTo(optionsDialog.getParent());
        return optionsDialog;
    }

    @Override
    public List<Callable<File>> download(final ProgressPublisher progress, final String boundingShape, final String crsWKT, final File destDirectory) {

        // Nothing is fetched in this method; the work runs only when the returned task's call is
        // invoked, and any parse, network or type-mismatch failure is thrown from call. Options
        // that are not AerialPhotosOptions, or not provisioned, are rejected at once with
        // IllegalArgumentException.
        List<Callable<File>> retval = null;
        Object options = this.getOptions();

        if (options instanceof AerialPhotosOptions) {
            final AerialPhotosOptions apo = (AerialPhotosOptions) options;
            if (apo.isProvisioned()) {
                Callable<File> callable = new Callable<File>() {

                    @Override
                    public File call() throws Exception {

                        //the CRS comes through the plugin interface as WKT, so parse it into a CoordinateReferenceSystem for the map request.
                        CoordinateReferenceSystem crs = CRS.parseWKT(crsWKT);

                        WKTReader reader = new WKTReader();
                        Geometry geometry = reader.read(boundingShape);

                        File retval = null;

                        // The options build the request from the shape and the parsed CRS. The
                        // request's FORMAT property then drives both the file extension and the
                        // content-type check.
                        GetMapRequest mapRequest = apo.getMapRequest(geometry, crs);


                        Properties prop = mapRequest.getProperties();
                        String format = prop.getProperty("FORMAT");

                        URL finalURL = mapRequest.getFinalURL();

                        String authority = finalURL.getAuthority();
                        Point centroid = geometry.getCentroid();
                        // File names come only from the server and the centroid. Downloading the
                        // same shape from the same server therefore reuses the same names, and
                        // FileOutputStream overwrites the earlier image.
                        String fileName = getDestFileName(authority, centroid);
                        File destFile = getDestFile(fileName, format, destDirectory);
                        File imgFile = getDestImgFile(fileName, destDirectory);


                        // Growing an empty rectangle by the envelope's two corners makes it the
                        // shape's bounding box, in the shape's own coordinates. That box is
                        // written as the image map's extent.
                        WorldRect rect = new WorldRect();

                        Envelope envelopeInternal = geometry.getEnvelopeInternal();
                        WorldPt maxPoint = new WorldPt(envelopeInternal.getMaxX(), envelopeInternal.getMaxY());
                        WorldPt minPoint = new WorldPt(envelopeInternal.getMinX(), envelopeInternal.getMinY());

                        rect.grow(maxPoint);
                        rect.grow(minPoint);

                        // The descriptor is written only after the content type matches, so a
                        // mismatched download is left in the folder without an .img descriptor.
                        if (!issueRequest(mapRequest, destFile, format, progress)) {
                            throw new IOException("The map server did not answer " + finalURL + " with " + format);
                        }


                        // Canonical paths store absolute locations in the descriptor even when
                        // destDirectory was given as a relative path.
                        ImageMap image = new ImageMap(imgFile.getCanonicalPath());
                        image.setExtent(rect);
                        image.setImageFilePath(destFile.getCanonicalPath());
                        image.write();

                        //The one and only file
                        retval = imgFile;
                        // Only the descriptor is returned; the image it references sits beside it
                        // in destDirectory.
                        return retval;

                    }
                };
                retval = new ArrayList<>();
                retval.add(callable);
                return retval;
            }
            else throw new IllegalArgumentException("The AerialPhotosOptions were not completely provisioned.");
        } else throw new IllegalArgumentException("This plugin requires an options argument.");
    }

    /**
     * Example: authority host:8080 and centroid (-120.5, 38.25) give
     * aerial.host_8080.-120.5.38.25. The doubles use Java's default formatting, so very large or
     * very small values appear in exponent form, such as 1.0E-5.
     */
    private String getDestFileName(String authority, Point centroid) {
        double x = centroid.getX();
        double y = centroid.getY();

        StringBuilder sb = new StringBuilder();
        sb.append("aerial");
        sb.append(".");
        // A port's ':' is not allowed in Windows file names.
        sb.append(authority.replace(':', '_'));
        sb.append(".");
        sb.append(x);
        sb.append(".");
        sb.append(y);

        return sb.toString();

    }

    private File getDestFile(String fileName, String format, File folder) {
        StringBuilder sb = new StringBuilder();
        sb.append(fileName);
        // guessExtension never returns null, so the dot and extension are always appended. With
        // image/png, the example name becomes aerial.host_8080.-120.5.38.25.png.
        String file_extension = guessExtension(format);

        if (file_extension != null) {
            sb.append(".");
            sb.append(file_extension);
        }

        File destFile = new File(folder, sb.toString());
        return destFile;

    }

    private File getDestImgFile(String fileName, File folder) {
        StringBuilder sb = new StringBuilder();
        sb.append(fileName);
        // The descriptor uses the image's base name plus .img, so the two files pair up by name in
        // the folder.
        sb.append(".img");

        File destFile = new File(folder, sb.toString());

        return destFile;
    }


    /**
     * Issues the get map request right now and downloads the result to the file.
     *
     * @param mapRequest
     * @param file
     * @param format
     * @param progress
     * @return true if the server returned the requested content type.
     */
    private boolean issueRequest(GetMapRequest mapRequest, File file, String format, ProgressPublisher progress) {
        URL url = mapRequest.getFinalURL();
        logger.log(Level.FINER, "issueRequest: AerialPhotosPlugin final url:" + url.toString());
        String type = downloadURLtoFile(url, file, progress);

        //the requested format may be URL-escaped, so unescape it before comparing.
        String unescapedFormat = format.replace("%2F", "/");
        // Example: FORMAT image%2Fpng is compared as image/png. The match is exact, so a type
        // carrying parameters, such as image/png;charset=x, counts as failure. A download that
        // fails before reading the type returns an empty string, which also fails.
        boolean errorOccurred = !type.equals(unescapedFormat);
        if (errorOccurred) {
            logger.log(Level.SEVERE, "issueRequest requested:" + format + " server returned type:" + type);
            if (type.startsWith("text/html")) {
                logger.info("issueRequest:The file returned to the AerialPhotos plugin appears to be html.  This file probably contains a description of the error the server encountered.");
            }
        }
        return !errorOccurred;
    }

    private String guessExtension(String format) {
        //How do we guess the extension from the format?
        //here are the formats from a wms service:
        //jpeg, kml, png, tiff
        //image/jpeg, image/png, image/tiff
        String file_extension = "jpeg";
        // Exact MIME types are tested first, then substrings in the order tiff, kml, png. Anything
        // else, including image/gif, falls back to jpeg. format must not be null unless it equals
        // one of the two exact types.
        if ("image/jpeg".equals(format)) {
            file_extension = "jpeg";
        } else if ("image/png".equals(format)) {
            file_extension = "png";
        } else if (format.contains("tiff")) {
            file_extension = "tiff";
        } else if (format.contains("kml")) {
            file_extension = "kml";
        } else if (format.contains("png")) {
            file_extension = "png";
        }
        return file_extension;
    }

    /**
     * Downloads the URL into the file.
     *
     * @return the content type reported by the server, or an empty string if
     * the connection failed.
     */
    private static String downloadURLtoFile(URL url, File file, ProgressPublisher progress) {
        try {
            logger.log(Level.INFO, "Downloading " + url.getPath() + " to file " + file.getCanonicalPath());
        } catch (IOException ex) {
            logger.log(Level.SEVERE, "downloadURLtoFile: Caught IOException.\n" + ex.getLocalizedMessage());
        }
        // try a raw GET on the URI
        OutputStream outStream = null;
        URLConnection uCon = null;
        InputStream input = null;
        // The type stays empty if opening the file or the connection fails before the content type
        // is read. Exceptions are logged, not thrown, so the caller can detect a failure only
        // through the returned type.
        String type = "";
        int byteWritten = 0;
        try {
            // The output file is opened before connecting, so a failed connection still leaves an
            // empty or partial file at that path.
            outStream = new BufferedOutputStream(new FileOutputStream(file));
            uCon = url.openConnection();
            // The length is negative when the server sends no length, and copyStream then
            // substitutes an estimate.
            long contentLengthLong = uCon.getContentLengthLong();
            type = uCon.getContentType();
            input = uCon.getInputStream();
            logger.log(Level.FINEST, "fileUrl: Starting download of " + file.getAbsolutePath());

            byteWritten = copyStream(outStream, input, progress, contentLengthLong);
        } catch (FileNotFoundException fnf) {
            logger.log(Level.SEVERE, "downloadURLtoFile:Caught FileNotFoundException.", fnf);
        } catch (IOException ex) {
            logger.log(Level.SEVERE, "downloadURLtoFile:Caught IOException.", ex);
        } finally {
            try {
                if (input != null) {
                    input.close();
                }
                // The completion message is logged whenever the output file was opened, even after
                // a failed copy. In that case it reports 0 bytes, since byteWritten is set only
                // when copyStream returns.
                if (outStream != null) {
                    outStream.close();
                    logger.info("Download complete. " + file.getAbsolutePath() + " " + byteWritten + " bytes.");
                }
            } catch (IOException ex) {
                logger.log(Level.SEVERE, "downloadURLtoFile:Caught IOException trying to close the input and output streams.", ex);
            }
        }
        return type;
    }

    /**
     * Copies raw data from an InputStream into an OutputStream.
     *
     * @param out the OutputStream wherein to write the data
     * @param in the InputStream from which to read the data.
     * @param progress a ProgressPublisher with which to publish progress, or
     * null
     * @param contentLength the size of the stream or a guess thereof.
     * @return the number of bytes written.
     * @throws java.io.IOException a communication error
     */
    private static int copyStream(final OutputStream out, final InputStream in, ProgressPublisher progress, final long contentLength) throws IOException {
        // Reads 1 KB at a time. A zero or negative length is treated as 1,000,000 bytes, for
        // progress only. Example: 250,000 bytes of 1,000,000 reports 22. An unknown-length stream
        // larger than the estimate stays at 90 until the final 100.
        int size = 1024;
        long contentLen = contentLength;
        if (contentLength <= 0) {
            contentLen = 1000000;
        }
        int byteRead = 0;
        int byteWritten = 0;
        byte[] buf = new byte[size];
        while ((byteRead = in.read(buf)) != -1) {
            out.write(buf, 0, byteRead);
            byteWritten += byteRead;
            if (progress != null) {
                //progress is capped at 90% until the copy is finished.
                float percent = byteWritten * 90f / contentLen;
                if (percent > 90) {
                    percent = 90;
                }
                progress.setProgress((int) percent);
            }
        }
        if (progress != null) {
            progress.setProgress(100);
        }
        return byteWritten;
    }

    @Override
    public String getDescription() {
        I18n i18n = AerialPhotosPluginI18n.getI18n(AerialPhotosPluginMessages.AERIAL_PHOTOS_PLUGIN);
        return i18n.getText();
    }

    @Override
    public String getName() {
        // Uses the same message key as getDescription. getName returns the entry's name, and
        // getDescription returns its text.
        I18n i18n = AerialPhotosPluginI18n.getI18n(AerialPhotosPluginMessages.AERIAL_PHOTOS_PLUGIN);
        return i18n.getName();
    }

    @Override
    public Object getOptions() {
        // load runs on every call, and the same instance is returned each time.
        _options.load();
        return _options;
    }

    public void showOptionsDialog() {
        // load comes before createView so the dialog reads the loaded values. setView attaches the
        // new dialog only after it is constructed, and setVisible blocks here until the modal
        // dialog closes.
        _options.load();
        _dialog = createView(_options);
        _options.setView(_dialog);
        _dialog.setVisible(true);

    }

    public static void main(String[] args) {
     }

    @Override
    public Action[] getActions() {
        
        //Action parameter for AbstractAction will set Action.NAME property for title of menu or menu item.
        Action act = new AbstractAction("Options") {

            @Override
            public void actionPerformed(ActionEvent e) {
                showOptionsDialog();
            }
        };
        return new Action[]{act};

    }
}
