/*
 * Tracks one download request by the address that starts it, the key the service returned and a
 * timestamp. checkTime restarts the request when more than 300000 ms have passed since that
 * timestamp, replacing the key with the one in the fresh reply. getStatus asks the status service
 * about the current key. Only resetTime and a restart move the timestamp, so checkTime measures
 * the time since the later of those.
 */
package hec.dgt.plugins.demdownload;

import com.rma.util.XMLUtilities;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jdom.Document;
import org.jdom.Element;

import rma.util.RMAIO;

/**
 * DemDownloadObject - stores various download request parts and times. Used to
 * check status of download and restart if necessary.
 */
public class DemDownloadObject {

    private static final Logger logger =
            Logger.getLogger(
            DemDownloadObject.class.getName());
    private static final float MAX_TIME_BEFORE_RESTART = 300000f; // 5 minutes
    private String initURL;
    private String keyID;
    private long timeCheck;

    public DemDownloadObject(String init, String key) {
        this.initURL = init;
        this.keyID = key;
        this.timeCheck = System.currentTimeMillis();
    }

    public void setInit(String init) {
        this.initURL = init;
    }

    public void setKey(String key) {
        this.keyID = key;
    }

    public void resetTime() {
        this.timeCheck = System.currentTimeMillis();
    }

    public void checkTime() {
        // The long difference is promoted to float for the comparison. For example, a timestamp
        // 300001 ms old triggers a restart, and one exactly 300000 ms old does not.
        if (System.currentTimeMillis() - timeCheck > MAX_TIME_BEFORE_RESTART) {
            restartChunk();
            resetTime();
        }
    }

    public String getInit() {
        return this.initURL;
    }

    public String getKey() {
        return this.keyID;
    }

    /**
     * Returns the time of the last reset or restart, which is not necessarily when the object was
     * created.
     */
    public long getStartTime() {
        return this.timeCheck;
    }

    /**
     * Re-requests initURL, reads the first line of the reply as an XML document and takes the key
     * from the root's "return" child in the root's namespace. If the request fails, the key is
     * left unchanged; if the reply has no such child, JDOM's getChildText gives null and the key
     * becomes null.
     */
    public void restartChunk() {
        logger.log(Level.FINER, "restartChunk(): restarting download for section of request");
        String output = null;
        BufferedReader input = null;
        try {
            URL dlURL = new URL(initURL);
            URLConnection usgsConnect = dlURL.openConnection();
            input = new BufferedReader(new InputStreamReader(
                    usgsConnect.getInputStream()));
            output = input.readLine();
            logger.log(Level.FINER, "initiateDownloads(): " + output);
        } catch (Exception e) {
            logger.log(Level.WARNING, "initiateDownloads(): Error calling downloadLink: inputLine.", e);
        } finally {
            // Only the first line is needed, so the reader is closed before the parse.
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    logger.log(Level.WARNING, "restartChunk:IOException trying to close the BufferedReader.", e);
                    e.printStackTrace();
                }
            }
        }

        if (output != null) {
            StringReader reader =
                    new StringReader(output);

            Document doc =
                    XMLUtilities.loadDocument(reader);
            Element elemRoot =
                    doc.getRootElement();
            setKey(elemRoot.getChildText("return", elemRoot.getNamespace()));
            logger.log(Level.FINER, "initiateDownloads(): Returned Key: " + this.keyID);
        }

    }

    /**
     * Returns the leading integer of the comma-separated "return" text, e.g. "3, text" gives 3.
     * Any exception during the request, parse or split yields 0, so a return of 0 does not tell a
     * failure from a real status of 0.
     */
    public int getStatus() {
        int retval = 0;

        BufferedReader input =
                null;
        try {
            URL cdlURL =
                    new URL("http://extract.cr.usgs.gov/axis2/services/DownloadService/getDownloadStatus?downloadID=" + getKey());
            URLConnection usgsConnect =
                    cdlURL.openConnection();
            input =
                    new BufferedReader(new InputStreamReader(
                    usgsConnect.getInputStream()));
            Document doc =
                    XMLUtilities.loadDocument(input);
            Element elemRoot =
                    doc.getRootElement();
            String tempResult = elemRoot.getChildText("return", elemRoot.getNamespace());
            logger.log(Level.FINER, "getStatus(): Returned Key: " + tempResult);

            String[] temp = tempResult.split(",");
            retval = RMAIO.parseInt(temp[0].trim());

        } catch (Exception e) {
            logger.log(Level.FINER, "getStatus(): Error calling downloadLink: inputLine" + e.toString());
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    logger.log(Level.WARNING, "getStatus: IOException trying to close the BufferedReader,", e);
                }
            }
        }
        return retval;
    }
}
