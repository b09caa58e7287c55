/*
 * Data-gathering plugin that requests precipitation data for the stations inside a selected area.
 * download loads the saved options, optionally refreshes the station list file, and reads the
 * station list. It keeps the COOPID of every station whose coordinates fall inside the bounding
 * shape, then passes those ids to NCDCDownloadUtils. NCDCDownloadUtils submits the request form,
 * confirms it and fetches the result files into the destination directory, and the user is asked
 * whether to retry incomplete downloads. Problems the user must see are shown in JOptionPane
 * dialogs, and caught exceptions are logged, not rethrown. getActions exposes an Options action
 * that opens NCDCOptionDialog with the saved options.
 */
package hec.dgt.plugins.ncdcprecip;

import hec.dgt.api.DataGatheringPlugin;
import hec.dgt.api.ProgressPublisher;
import hec.dgt.plugin.AbstractDataGatheringPlugin;
import hec.map.WorldRect;

import java.awt.event.ActionEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JOptionPane;

import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.HeadMethod;
import org.apache.commons.io.IOUtils;

public class NCDCPrecipPlugin extends AbstractDataGatheringPlugin implements DataGatheringPlugin {

    private static final Logger logger = Logger.getLogger(NCDCPrecipPlugin.class.getName());
    /**
     * Keys looked up in each station row map from FlatFileParser. Map.get accepts an Object key,
     * so these work without a cast.
     */
    private static final Object LAT = "LAT";
    private static final Object LON = "LON";
    private static final Object COOPID = "COOPID";
    /**
     * A relative name, so FileReader opens it from the process's working directory. Used when no
     * override location is saved or the override can't be opened.
     */
    private static final String DEFAULT_FILE = "3260stn.txt";

    @Override
    public String getName() {
        return NCDCI18n.getI18n(NCDCMessages.PLUGIN).getName();
    }

    @Override
    public String getDescription() {
        return NCDCI18n.getI18n(NCDCMessages.PLUGIN).getText();
    }

    public void showOptionsDialog() {
        new NCDCOptionDialog(null, true, new NCDCDownloadOptions().load());
    }

    /**
     * Runs the whole request on the calling thread and shows dialogs along the way. Result files
     * are written straight into destDirectory by downloadFiles. boundingShape is used unchanged as
     * the latitude/longitude selection.
     */
    public List<Callable<File>> download(ProgressPublisher progress,
            String boundingShape, String crsWKT, File destDirectory) {
        List<Callable<File>> callables = null;
        boolean retval = false;
        NCDCDownloadOptions options = new NCDCDownloadOptions().load();
        // getStationReader loads options again rather than using this object. The path that
        // saveStationListPrefs records is therefore seen only because the refresh runs before the
        // stations are read.
        if(options.getUpdateStationList())
            checkForUpdatedStationList(options, destDirectory);

        String selectionBoundsIn4326 = boundingShape;

        List<String> stationsInsideBounds = getStationsInsideBounds(selectionBoundsIn4326);

        // Null means no bounding shape or no readable station list, and empty means no station
        // lies inside the bounds. Either way the same no-stations message is shown and download
        // stops.
        if (stationsInsideBounds == null || stationsInsideBounds.isEmpty()) {
            JOptionPane.showMessageDialog(null,
                    NCDCI18n.getI18n(NCDCMessages.NOSTATIONS).getText(),
                    NCDCI18n.getI18n(NCDCMessages.NOSTATIONS).getName(),
                    JOptionPane.INFORMATION_MESSAGE);
            return null;
        } else {
            logger.fine("Found " + stationsInsideBounds.size() + " stations inside the selected bounds.");
        }
        // Only the COOPIDs of stations inside the bounds are sent with the request.
        options.setStationList(stationsInsideBounds);

        NCDCDownloadUtils utils = new NCDCDownloadUtils();
        boolean ok = utils.verifyOptions(options);

        if (ok) {
            // Request sequence: submit the form, stop if the reply contains an error, parse the
            // confirmation page into form parameters, add the email to them, confirm, then inspect
            // the confirmation reply.
            String response = utils.submitFormOptions(options);
            boolean bad = NCDCDownloadUtils.checkForError(response);
            if (!bad) {
                List<NameValuePair> confirmationParams = utils.parseResponse(response);

                utils.addEmail(options, confirmationParams);

                String nextToLastPage = utils.confirmDownload(confirmationParams);
                String link = utils.getLinkToStore(nextToLastPage);
                // A store link in the reply means the user has to finish the order in the online
                // store. The link is logged and shown in an HTML dialog, and nothing is
                // downloaded.
                if (link != null) {
                    String message = "<html>This plugin can only download data when run from an ip address recognized as a government agency by NCDC."
                            + ("<br> More information about pricing and qualifying domains is <a href=\"http://cdo.ncdc.noaa.gov/cdo/info.html\">available online</a>")
                            + "<br> Climatic Data OnLine (CDO) would like you to complete your order at their"
                            + ("<br><a href=\"" + link + "\">online webstore</a>")
                            + "</html>";
                    logger.warning(message);
                    JOptionPane.showMessageDialog(null,
                            message);

                } else {
                    // Two steps: the first link containing "orders" leads to a results page, and
                    // that page's own "orders" links are the files to fetch.
                    List<String> resultsPage = NCDCDownloadUtils.findLinksContainingKey(nextToLastPage, "orders");
                    if (resultsPage != null && !resultsPage.isEmpty()) {
                        String resultsLink = resultsPage.get(0);
                        String resultsBody = utils.getUrl(resultsLink);
                        List<String> actualDownloadLinks = NCDCDownloadUtils.findLinksContainingKey(resultsBody, "orders");
                        boolean retry = true;
                        // Loops until downloadFiles succeeds or the user declines. The same link
                        // list is passed on each attempt.
                        while (retry) {
                            retry = false;
                            retval = utils.downloadFiles(actualDownloadLinks,
                                    destDirectory.getAbsolutePath());
                            if (!retval) {
                                String message = "NCDC Precip downloads are incomplete. "
                                        + "It can take the NCDC Servers several minutes to process large requests. "
                                        + "The following "
                                        + actualDownloadLinks.size()
                                        + " files remain to be downloaded:"
                                        + "\n"
                                        + actualDownloadLinks
                                        + "\n"
                                        + "  Would you like to retry these downloads?";
                                String title = "Retry downloads";
                                // Only an explicit Yes retries. No, or closing the dialog, ends
                                // the loop.
                                retry = JOptionPane.YES_OPTION == JOptionPane.showConfirmDialog(null, message, title, JOptionPane.YES_NO_OPTION);
                            }
                        }
                    } else {
                        // No results link means nothing is downloaded and no dialog is shown.
                        retval = false;
                    }
                }
            }
        }
        return callables;
    }

    /**
     * Sends a HEAD request to the station-list URL. isMoreRecentAvailable compares the response
     * with the modified value and ETag stored in options. If a newer list exists, it is downloaded
     * to updatedStationList.txt in destDir. Its path, modified value and ETag are then written
     * into options and saved with saveStationListPrefs. An HTTP or I/O failure is logged and
     * treated as no update.
     */
    private void checkForUpdatedStationList(NCDCDownloadOptions options, File destDir) {
        String url = NCDCI18n.getI18n(NCDCMessages.STATION_URL).getText();
        HttpMethod method = new HeadMethod(url);
        boolean moreRecentAvailable = false;
        try{
            moreRecentAvailable = NCDCDownloadUtils.isMoreRecentAvailable(method, options.getStationModified(), options.getStationETag());
        } catch (HttpException e){
            logger.warning("checkForUpdatedStationList: Caught HttpException.\n" + e.getLocalizedMessage());
        } catch (IOException e){
            logger.warning("checkForUpdatedStationList: Caught IOException.\n" + e.getLocalizedMessage());
        }
        if(moreRecentAvailable){
            File file = new File(destDir, "updatedStationList.txt");
                
            if (file == null) {
                logger.info("checkForUpdatedStationList: no file selected");
            } else {
                String downloadLocation = null;
                try{
                    // If the canonical path fails, downloadLocation stays null and is still stored
                    // as the override. getStationReader treats a null override as unset.
                    downloadLocation = file.getCanonicalPath();
                } catch (IOException e){
                    logger.warning("checkForUpdatedStationList: Caught IOException.\n" + e.getLocalizedMessage());
                }
                // The ETag and modified values are read from the HEAD response before its
                // connection is released below.
                String eTag = NCDCDownloadUtils.getETag(method);
                String modified = NCDCDownloadUtils.getModified(method);
                NCDCDownloadUtils.downloadURLtoFile(url, file);
                options.setOverrideStationLocation(downloadLocation);
                options.setStationModified(modified);
                options.setStationETag(eTag);
                options.saveStationListPrefs();
            }
        }
        // Also reached after a caught HttpException or IOException, so the HEAD connection is
        // released in those cases too.
        method.releaseConnection();
    }

    /**
     * Parses the selection into a WorldRect and keeps the COOPID of each station whose point lies
     * inside it. Returns null if the shape is null or empty, in which case a NOBOX dialog is shown
     * first. Also returns null if no station rows could be read. Returns an empty list when no
     * station matches.
     */
    private List<String> getStationsInsideBounds(String selectionBoundsIn4326) {
        List<String> retval = null;
        if(selectionBoundsIn4326 != null && !selectionBoundsIn4326.isEmpty()){
            WorldRect rect = new WorldRect();
            rect.init(selectionBoundsIn4326);
            List<Map<String,String>> availableStations = getAvailableStations();
            if (availableStations != null && !availableStations.isEmpty()) {
                retval = new ArrayList<String>();
                for (int i = 0; i < availableStations.size(); i++) {
                    Map<String, String> stationMap = availableStations.get(i);
                    if (stationMap != null) {
                        String latString = stationMap.get(LAT);
                        String lonString = stationMap.get(LON);
                        if (latString != null && lonString != null) {
                            try {
                                // Coordinates are stored as integers in hundredths of a degree.
                                // Example: "3955" parses to 3955 and becomes 39.55. A row with
                                // non-integer text is logged and skipped.
                                double lat = Integer.parseInt(latString.trim()) / 100.0;
                                double lon = Integer.parseInt(lonString.trim()) / 100.0;
                                // contains takes x before y, so longitude is passed first.
                                if (rect.contains(lon, lat)) {
                                    retval.add(stationMap.get(COOPID));
                                }
                            } catch (NumberFormatException e){
                                logger.warning("getStationsInsideBounds: Caught NumberFormatException.\n" + e.getLocalizedMessage());
                            }
                        }
                    }
                }
            }
        } else{
                JOptionPane.showMessageDialog(null,
                        NCDCI18n.getI18n(NCDCMessages.NOBOX).getText(),
                        "Download Status",
                        JOptionPane.INFORMATION_MESSAGE);
        }
        return retval;
    }

    /**
     * IOUtils.closeQuietly ignores a null reader and swallows close errors, so the reader is
     * closed whether parsing succeeds or fails.
     */
    private List<Map<String, String>> getAvailableStations() {
        List<Map<String, String>> list = null;
        BufferedReader in = getStationReader();
        try {
            list = FlatFileParser.parse(in);
        } catch (IOException e) {
            logger.warning("getAvailableStations: Caught IOException.\n" + e.getLocalizedMessage());
        } finally {
            IOUtils.closeQuietly(in);
        }
        return list;
    }

    /**
     * Opens the override path saved in options first. If that path is unset, empty or can't be
     * opened, it falls back to DEFAULT_FILE. Returns null if neither file opens.
     */
    private BufferedReader getStationReader() {
        BufferedReader reader = null;
        Reader in = null;
        NCDCDownloadOptions options = new NCDCDownloadOptions().load();
        String filename = options.getOverrideStationLocation();
        if (filename != null && !filename.isEmpty()) {
            try {
                in = new FileReader(filename);
            } catch (FileNotFoundException e) {
                logger.warning("getStationReader: Caught FileNotFoundException.\n" + e.getLocalizedMessage());
            }
        }
        if (in == null) {
            try {
                in = new FileReader(DEFAULT_FILE);
            } catch (FileNotFoundException e) {
                logger.warning("getStationReader: Caught FileNotFoundException.\n" + e.getLocalizedMessage());

            }
        }
        if (in != null) {
                reader = new BufferedReader(in);
        }
        return reader;
    }

    public static void main(String[] args) {
    }

    /**
     * A single Options action, which opens a new options dialog on each invocation.
     */
    public Action[] getActions() {
        return new Action[] {new AbstractAction("Options") {
            @Override
            public void actionPerformed(ActionEvent e) {
                showOptionsDialog();
            }
        }};
    }
}
