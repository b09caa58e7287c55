/*
 * Builds the name of one elevation tile and fetches its GridFloat zip from the USGS FTP server
 * into a local directory, reporting to an optional progress publisher. The constructors set
 * immutable state, and doDownload does the work in order. It picks a server path from the
 * resolution option and chooses a cache rule for the target zip. If the rule allows, it logs in
 * anonymously, checks that the file is listed, and streams it to disk. The publisher is polled for
 * cancellation before connecting and on each buffer read, and it receives percentage progress and
 * periodic byte counts.
 */
package hec.dgt.plugins.usgsdem;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

/**
 * Composes a tile id from a north latitude and west longitude degree value and
 * downloads that data tile from the USGS FTP server.
 */
public class UsgsDemDataService {

    /**
     * Never null, because the constructor substitutes a default options object, so doDownload
     * reads resolution and cache settings without checks.
     */
    private final UsgsDemAreaOptions mOptions;
    /**
     * Used both as the local zip name and inside the server path; for example, n64w087 becomes
     * n64w087.zip.
     */
    private final String mFileId;
    /**
     * May be null; every use in doDownload is guarded by a null check.
     */
    private final ProgressPublisher mProgressPublisher;
    private final File mOutputDirectory;
    /**
     * Takes the latitude text as {0} and the longitude text as {1}; the int constructor supplies
     * both already formatted.
     */
    private static final MessageFormat FILE_ID_FORMAT = new MessageFormat("n{0}w{1}");
    private static final String SERVER = "rockyftp.cr.usgs.gov";
    /**
     * Each server path format takes the tile name as {0}; the three differ only in the resolution
     * folder.
     */
    private static final MessageFormat ONE_ARC_SEC_URLFORMAT = new MessageFormat("/vdelivery/Datasets/Staged/NED/1/GridFloat/{0}.zip");
    private static final MessageFormat ONE_THIRD_ARC_SEC_URLFORMAT = new MessageFormat("/vdelivery/Datasets/Staged/NED/13/GridFloat/{0}.zip");
    private static final MessageFormat TWO_ARC_SEC_URLFORMAT = new MessageFormat("/vdelivery/Datasets/Staged/NED/2/GridFloat/{0}.zip");


    /**
     * Constructor takes latitude and longitude tile
     * @param latCoord Latitude
     * @param lonCoord Longitude
     * @param progressPublisher publishes actions back to the caller.
     * @param outputDirectory The output file directory
     * @param options The download options.
     */
    public UsgsDemDataService(int latCoord, int lonCoord, ProgressPublisher progressPublisher, File outputDirectory, UsgsDemAreaOptions options) {
        // Only a longitude whose text is two characters long gets a leading zero, so 64 and 87
        // give n64w087, while 5 or 117 stay as they are; latitude is never padded.
        this(FILE_ID_FORMAT.format(new String[]{Integer.toString(latCoord),
                        (Integer.toString(lonCoord).length() == 2 ? "0" + lonCoord : Integer.toString(lonCoord))}),
                progressPublisher,outputDirectory,options);
    }

    public UsgsDemDataService(String fileId, ProgressPublisher progressPublisher, File outputDirectory, UsgsDemAreaOptions options) {
        mFileId = fileId;
        mProgressPublisher = progressPublisher;
        mOutputDirectory = outputDirectory;
        mOptions = options != null ? options : new UsgsDemAreaOptions();
    }

    /**
     * The blocking call to download the data.
     * @return The downloaded data file
     * @throws IOException
     */
    public File doDownload() throws IOException {
        File outputFile = null;
        InputStream inputStream = null;
        OutputStream os = null;
        String outputDirPath = mOutputDirectory != null ? mOutputDirectory.getAbsolutePath() : System.getProperty("java.io.tmpdir");
        // A null output directory falls back to java.io.tmpdir, and a separator is appended when
        // missing so the file name can be joined directly.
        outputDirPath = outputDirPath.endsWith(File.separator) ? outputDirPath : outputDirPath+File.separator;
        int totalBytes = 0;
        DownloadRule rule = new AlwaysDownload(); // returns true by default
        // Set before the try so the finally block always has a value; if cancellation returns
        // early, this is still true and the closing message reports 0 bytes.
        boolean downloadFile = rule.canDownload();
        FTPClient client = null;
        try {
            int reply;
            // Starts at one arc second so the format stays set for any resolution the switch does
            // not match.
            MessageFormat format = ONE_ARC_SEC_URLFORMAT;
            switch(mOptions.getResolution()) {
                case ONE_ARC_SECOND:
                    format = ONE_ARC_SEC_URLFORMAT;
                    break;
                case TWO_ARC_SECOND:
                    format = TWO_ARC_SEC_URLFORMAT;
                    break;
                case ONE_THIRD_ARC_SECOND:
                    format = ONE_THIRD_ARC_SEC_URLFORMAT;
                    break;
            }
            // Checked before any network work, so a cancellation here returns null without
            // touching any existing zip.
            if (mProgressPublisher != null) {
                if (mProgressPublisher.isCanceled()) {
                    mProgressPublisher.addProgressMessage("Cancellation request detected.");
                    return null;
                }
            }
            outputFile = new File(outputDirPath+mFileId + ".zip");
            // Any cache option other than these two cases keeps the always-download rule set
            // above.
            switch(mOptions.getCacheOptions()) {
                case ALWAYS_DOWNLOAD:
                    rule = new AlwaysDownload();
                    break;
                case DOWNLOAD_IF_DOES_NOT_EXIST:
                    rule = new DownloadIfDoesNotExist(outputFile);
                    break;

            }
            // With DOWNLOAD_IF_DOES_NOT_EXIST, a readable existing zip makes this false and skips
            // the connection; the finally block then reports the cache file instead of a byte
            // count.
            downloadFile = rule.canDownload();
            if (!downloadFile) {
                Logger.getLogger(UsgsDemDataService.class.getName()).log(Level.FINE, "Output file existed, returning it.");
                return outputFile;
            }
            if (mProgressPublisher != null) {
                mProgressPublisher.addProgressMessage("Opening connection to " + SERVER);
            }
            client = new FTPClient();
            client.connect(SERVER);

            reply = client.getReplyCode();

            // A refused connection or failed login throws: the tile was not written.
            if (!FTPReply.isPositiveCompletion(reply)) {
                if (mProgressPublisher != null) {
                    mProgressPublisher.addProgressMessage("FTP: " + client.getReplyString());
                }
                throw new IOException("FTP: " + client.getReplyString());
            }
            if (!client.login("anonymous", "anonymous@anonymous.com")) {
                if (mProgressPublisher != null) {
                    mProgressPublisher.addProgressMessage("FTP: " + client.getReplyString());
                }
                throw new IOException("FTP: " + client.getReplyString());
            }
            // For example, ONE_THIRD_ARC_SECOND and tile n64w087 give the path in the 13 folder
            // ending in n64w087.zip.
            String filePathOnServer = format.format(new String[]{mFileId});
            client.enterLocalPassiveMode();
            // Binary type keeps the zip bytes from being altered by text-mode conversion.
            client.setFileType(FTPClient.BINARY_FILE_TYPE);
            FTPFile file = client.mlistFile(filePathOnServer);
            // A tile the server does not list is reported as not found.
            if (file == null) {
                throw new FileNotFoundException(filePathOnServer);
            }
            // The listed size is the denominator for progress; when it is 0 or less, progress is
            // held at 50.
            long contentLength = file.getSize();
            inputStream = client.retrieveFileStream(filePathOnServer);
            // A refused transfer gives no stream.
            if (inputStream == null) {
                throw new IOException("FTP: " + client.getReplyString());
            }
            os = new FileOutputStream(outputFile);
            byte byteData[] = new byte[20048];
            int numBytesRead = 0;
            int numReadAttempts = 0;
            // Read and save all of the data from the server stream into a file.
            while ((numBytesRead = inputStream.read(byteData)) >= 0) {
                if (mProgressPublisher != null) {
                    // Polled once per read, so cancellation takes effect within one buffer; null
                    // is returned and the finally block closes the partly written file.
                    if (mProgressPublisher.isCanceled()) {
                        mProgressPublisher.addProgressMessage("Cancellation request detected.");
                        return null;
                    }
                }
                os.write(byteData, 0, numBytesRead);
                totalBytes += numBytesRead;
                numReadAttempts++;
                if (mProgressPublisher != null) {
                    if (contentLength > 0) {
                        // Scaled to 99 so that 100 is sent only by the finally block; for example,
                        // 5,000 of 20,000 bytes gives 24.
                        mProgressPublisher.setProgress((int) (99 * (double) totalBytes / (double) contentLength));
                    } else {
                        mProgressPublisher.setProgress(50);
                    }
                }
                //Report every so often what was downloaded / done
                if (numReadAttempts % 100 == 0) {
                    // With the 20048-byte buffer, this is at most about 2 MB between messages,
                    // since reads may return fewer bytes; the percent here runs 0 to 100.
                    String msg = String.format(mFileId + ".zip: Total Number of Bytes Downloaded: %s/%s %2.1f %%",
                            Integer.toString(totalBytes),
                            Long.toString(contentLength),
                            100 * (double) (totalBytes) / (double) contentLength);
                    if (mProgressPublisher != null) {
                        mProgressPublisher.addProgressMessage(msg);
                    }
                }
            }
            return outputFile;
        } catch (MalformedURLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, ex.getMessage(), ex);
            // Wrapped so that callers see only IOException types from this method.
            throw new IOException(ex.getMessage(), ex);
        } catch (FileNotFoundException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, ex.getMessage(), ex);
            // Logged with its original message, then rethrown with a message that includes the
            // missing server path.
            throw new FileNotFoundException("Unable to download tile from USGS.  The file was not found on the server: " + ex.getMessage());
        } finally {
            // Runs after returns and exceptions alike: the streams and connection are closed
            // first, then the publisher gets 100 and a summary even after cancellation or failure.
            if (os != null) {
                os.close();
            }
            if (inputStream != null) {
                inputStream.close();
            }
            if (client != null && client.isConnected()) {
                client.disconnect();
            }
            String msg;
            if (downloadFile) {
                msg = String.format(mFileId + ".zip Total Number of Bytes Downloaded: %s", Integer.toString(totalBytes));
            } else {
                msg = String.format("Returning Cache File: " + mFileId + ".zip");
            }
            if (mProgressPublisher != null) {
                mProgressPublisher.setProgress(100);
                mProgressPublisher.addProgressMessage(msg);
            }
        }
    }

    /**
     * Alerts the publisher of progress.
     */
    public interface ProgressPublisher {

        /**
         * doDownload sends 0 to 99 while streaming, 50 when the size is unknown, and 100 at the
         * end.
         */
        public void setProgress(int progressPercent);

        public void addProgressMessage(String progressMessage);

        /**
         * Polled before connecting and before each buffer is written; true makes doDownload return
         * null.
         */
        public boolean isCanceled();
    }

    /**
     * Decides whether doDownload must fetch the tile or may reuse the local zip.
     */
    private interface DownloadRule {
        public boolean canDownload();
    }

    /**
     * Download always
     */
    private class AlwaysDownload implements DownloadRule {
        @Override
        public boolean canDownload() {
            return true;
        }
    }

    /*
     * Download only if the output file does not exist or cannot be opened as a zip.
     */
    private class DownloadIfDoesNotExist implements DownloadRule {
        File outputFile;

        public DownloadIfDoesNotExist(File f) {
            outputFile = f;
        }

        @Override
        public boolean canDownload() {
            // Returns false only when the file exists and opens as a zip; a null path or a
            // missing, empty or unreadable file means download again.
            if (outputFile != null) {
                if (outputFile.exists()) {
                    ZipFile zipfile = null;
                    try {
                        // Opening is only a validity test; the finally block closes the handle on
                        // both outcomes.
                        zipfile = new ZipFile(outputFile);
                        return false;
                    } catch (ZipException ex) {
                        return true;
                    } catch (IOException ex) {
                        return true;
                    } finally {
                        try {
                            if (zipfile != null) {
                                zipfile.close();
                                zipfile = null;
                            }
                        } catch (IOException ex) {
                        }
                    }
                }
            }
            return true;
        }
    }

    /**
     * Test method
     * @param args
     * @throws IOException
     */
    public static void main(String[] args) throws IOException {
        ProgressPublisher pm = new ProgressPublisher() {
            @Override
            public void setProgress(int progressPercent) {
                System.out.println("Progress: " + progressPercent);
            }

            @Override
            public void addProgressMessage(String progressMessage) {
                System.out.println("Progress Message: " + progressMessage);
            }

            @Override
            public boolean isCanceled() {
                return false;
            }
        };
        // Downloads tile n64w087 into the temp directory with default options, since both the
        // directory and the options are null.
        UsgsDemDataService service = new UsgsDemDataService(64, 87, pm, null,null);

        service.doDownload();

    }
}
