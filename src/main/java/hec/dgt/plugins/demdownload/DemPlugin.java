package hec.dgt.plugins.demdownload;

import com.rma.util.XMLUtilities;

import hec.dgt.api.ProgressPublisher;
import hec.dgt.plugin.AbstractDataGatheringPlugin;

import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JOptionPane;
import javax.xml.namespace.QName;
import javax.xml.rpc.Call;

import org.apache.axis.client.Service;
import org.jdom.Document;
import org.jdom.Element;

public class DemPlugin extends AbstractDataGatheringPlugin
{

	private static final Logger logger = Logger.getLogger(DemPlugin.class.getName());

	private static final int MILLIS_TO_SLEEP = 3000;
	private static final String DEM_DEFAULT_SIZE = "15";
	private static final String DEM_DEFAULT_COMP = "Z";
	private static final String DEM_DEFAULT_META = "X";
	private static final String DEM_DEFAULT_RESULT = "01";
	private static final String DEM_DEFAULT_SOURCE = "NED";

	private static final String NOBOXERROR = "You have not defined a bounding box around the data you wish to download!";

	private static final String VALIDATIONSERVICEENDPOINT = "http://extract.cr.usgs.gov/requestValidationService/services/RequestValidationService";
	private static final String VALIDATIONSERVICEMETHOD = "processAOI";
	private static final String VALIDATIONSERVICEROOT = "http://edc.usgs.gov";
	public static final String GETSTATUSLINK = "http://extract.cr.usgs.gov/axis2/services/DownloadService/getDownloadStatus?downloadID=";
	private static final String SETCOMPLETELINK = "http://extract.cr.usgs.gov/axis2/services/DownloadService/setDownloadComplete?downloadID=";

	private static final String VSTOP = "<REQUEST_SERVICE_INPUT><AOI_GEOMETRY><EXTENT><TOP>";
	private static final String VSBOTTOM = "</TOP><BOTTOM>";
	private static final String VSLEFT = "</BOTTOM><LEFT>";
	private static final String VSRIGHT = "</LEFT><RIGHT>";
	private static final String VSLAYERID = "</RIGHT></EXTENT><SPATIALREFERENCE_WKID/></AOI_GEOMETRY><LAYER_INFORMATION><LAYER_IDS>";
	private static final String VSCHUNKSIZE = "</LAYER_IDS></LAYER_INFORMATION><CHUNK_SIZE>";
	private static final String VSEND = "</CHUNK_SIZE><ORIGINATOR/></REQUEST_SERVICE_INPUT>";

	private static final String DEMNODE = "DemDataNode";

	private static final long MIN_WAIT = 30000; // 30 Seconds
	private static final long GIVE_UP_INTERVAL = 20 * 60 * 1000; // 20 minute
																	// total
																	// time to
																	// wait

	private DemModel _options = new DemOptions(null);
	private DemView _view;

	public DemPlugin()
	{
	}

	@Override
	public String getDescription()
	{
		return "Digital Elevation Model Ground Elevation Maps";
	}

	@Override
	public String getName()
	{
		return "DEM";
	}

	/**
	 * Requires boundingShape as at least four comma-separated values in the order left, bottom,
	 * right, top. Downloaded files are written under destDirectory. Returns a task for each chunk
	 * file written (dem_0.zip, dem_1.zip, ...); the list is empty when the download failed.
	 */
	public List<Callable<File>> download(ProgressPublisher progress, String boundingShape, String crsWKT, File destDirectory)
	{
		List<Callable<File>> callables = new ArrayList<Callable<File>>();
		boolean retval = false;

		// Check that both Bounding Boxes are both not null or empty strings.
		String boundsIn4326 = boundingShape;

		// An empty or null shape shows a dialog and returns before any options are loaded or
		// services contacted.
		if (boundsIn4326 == null || boundsIn4326.length() == 0)
		{
			JOptionPane.showMessageDialog(null, DemPlugin.NOBOXERROR, "Download Status", JOptionPane.INFORMATION_MESSAGE);

			return callables; // cannot continue. No bounding box.
		}

		// Initialize the bounding index for the String array
		String[] boundsList = boundsIn4326.split(",");

		_options.load();
		if (!_options.isValid())
		{
			logger.log(Level.SEVERE, "DemPlugin.doDownload: The options were not valid.  User must set valid options and retry Download for this plugin");
			try
			{
				// Waits until showOptionsDialog returns on the event thread. The download is not
				// retried after the dialog.
				EventQueue.invokeAndWait(new Runnable()
				{
					public void run()
					{
						showOptionsDialog();
					}
				});
			}
			catch (InterruptedException e)
			{
				// Restores the interrupt flag so callers can still see the interruption.
				Thread.currentThread().interrupt();
			}
			catch (InvocationTargetException e)
			{
				logger.log(Level.SEVERE, "doDownload(): InvocationTargetException", e);
			}
		}
		else
		{
			logger.log(Level.FINE, "doDownload(): Start");

			// Concat the res, source, meta, comp user defaults and pass to the
			// layerIDS parameter
			String layerIDS = _options.getSource() + _options.getResult() + _options.getMeta() + _options.getComp();
			String size = _options.getSize();
			List<DemDownloadObject> demList;

			// send the elements of our array and the layer id to
			// requestValidation for the download process
			demList = requestValidation(boundsList[0], boundsList[1], boundsList[2], boundsList[3], layerIDS, size);

			// initiate the download and retrieve the download keys (needed to
			// later submit download completes)
			initiateDownloads(demList);
			int chunkCount = demList.size();
			// Blocks until all chunks are fetched or the give-up interval passes.
			retval = getDataWhenReady(demList, destDirectory.getAbsolutePath());
			// On success every chunk was written, as dem_0.zip up to dem_<chunkCount - 1>.zip.
			for (int i = 0; retval && i < chunkCount; i++)
			{
				File chunkFile = new File(destDirectory.getAbsolutePath(), "dem_" + i + ".zip");
				callables.add(() -> chunkFile);
			}

			logger.log(Level.FINE, "doDownload(): End of download call. DemList isEmpty:" + demList.isEmpty());
		}

		return callables;
	}

	// Called by download, this function starts the interface with the DEM web
	// services
	private List<DemDownloadObject> requestValidation(String left, String bottom, String right, String top, String layerID, String chunkSize)
	{
		String serviceResponse = "";

		// First Send a Validation Request to the USGS
		StringBuffer xmlRequestString = new StringBuffer();
		xmlRequestString.append(VSTOP);
		xmlRequestString.append(top);
		xmlRequestString.append(VSBOTTOM);
		xmlRequestString.append(bottom);
		xmlRequestString.append(VSLEFT);
		xmlRequestString.append(left);
		xmlRequestString.append(VSRIGHT);
		xmlRequestString.append(right);
		xmlRequestString.append(VSLAYERID);
		xmlRequestString.append(layerID);
		xmlRequestString.append(VSCHUNKSIZE);
		xmlRequestString.append(chunkSize);
		xmlRequestString.append(VSEND);

		try
		{
			// Make the soap call and store the string that is returned through
			// serviceResponse

			Service validationService = new Service();
			Call validationCall = validationService.createCall();

			validationCall.setTargetEndpointAddress(new URL(VALIDATIONSERVICEENDPOINT).toString());
			validationCall.setOperationName(new QName(VALIDATIONSERVICEROOT, VALIDATIONSERVICEMETHOD));

			serviceResponse = (String) validationCall.invoke(new Object[]
			{ xmlRequestString.toString() });
			logger.log(Level.FINE, serviceResponse);
		}
		catch (Exception e)
		{
			// On failure serviceResponse stays an empty string, which parses to no document below.
			logger.log(Level.SEVERE, "Error calling ValidationService: " + e.toString());
		}
		// Replace the &s with &amp; so that the URLs do not break.
		String escaped = serviceResponse.replaceAll("&", "&amp;");

		StringReader sr = new StringReader(escaped);

		Document doc = XMLUtilities.loadDocument(sr);
		// No document means the validation failed: there is nothing to download.
		if (doc == null)
		{
			return new ArrayList<DemDownloadObject>();
		}
		Element elemRoot = doc.getRootElement();
		// The last content node of the root is excluded; each earlier one is cast to Element. For
		// example, three content nodes give two download objects.
		int childSize = elemRoot.getContentSize() - 1;
		List<DemDownloadObject> dls = new ArrayList<DemDownloadObject>();

		for (int i = 0; i < childSize; i++)
		{
			// The key starts as null and is filled in by initiateDownloads.
			dls.add(new DemDownloadObject(((Element) elemRoot.getContent(i)).getChildText("DOWNLOAD_URL"), null));
		}

		logger.log(Level.FINE, "Completing requestValidation function");
		return dls;
	}

	/**
	 * Opens each chunk's init URL and stores the returned download ID as its key. Chunks whose
	 * request throws stay in the list with a null key.
	 */
	private void initiateDownloads(List<DemDownloadObject> dlLinks)
	{
		for (int i = 0; i < dlLinks.size(); i++)
		{
			DemDownloadObject dDO = dlLinks.get(i);
			String output = null;
			BufferedReader input = null;
			try
			{
				URL dlURL = new URL(dDO.getInit());

				URLConnection usgsConnect = dlURL.openConnection();

				input = new BufferedReader(new InputStreamReader(usgsConnect.getInputStream()));

				// Only the first line of the response is parsed, so the whole XML reply must be on
				// that line.
				output = input.readLine();

				logger.log(Level.FINE, "initiateDownloads(): " + output);
			}
			catch (Exception e)
			{
				logger.log(Level.FINE, "initiateDownloads(): Error calling downloadLink: inputLine" + e.toString());
			}

			// Parse the output to retrieve the download ID
			if (output != null)
			{
				StringReader sr = new StringReader(output);

				Document doc = XMLUtilities.loadDocument(sr);
				Element elemRoot = doc.getRootElement();
				String temp = elemRoot.getChildText("return", elemRoot.getNamespace());

				// A reply starting with ERROR removes the chunk, so it is never polled or marked
				// complete.
				if (temp.startsWith("ERROR"))
				{
					logger.log(Level.FINE, "initiateDownload(): An error occured skip the chunk");
					logger.log(Level.FINE, "initiateDownload(): ERROR: " + temp);
					dlLinks.remove(i);
					// Step back so the element shifted into this slot is not skipped
					i--;
				}
				else
				{
					// Store the Download ID for later use.
					dDO.setKey(temp);
					logger.log(Level.FINE, "initiateDownloads(): Returned Key: " + dDO.getKey());
				}
			}
			// Clean up the BufferedReader
			if (input != null)
			{
				try
				{
					input.close();
				}
				catch (IOException e)
				{
					logger.log(Level.SEVERE, "initiateDownloads: IOException trying to close the BufferedReader.", e);
				}

			}

		} // End of For Loop to download chunks
	}

	// Get the data, and manage if there's an issue.
	@SuppressWarnings("resource")
	public boolean getDataWhenReady(List<DemDownloadObject> demList, String targetDirectory)
	{
		boolean completedWithoutError = true;

		// New list for storing keys by which calls to setComplete will happen
		// at the end of the downloads
		List<String> setCompleteList = new ArrayList<String>();

		// Initialize the Timer object for determining how to care for bandwidth
		// limiting errors
		long iCheck = System.currentTimeMillis();

		int i;

		long startTime;
		long endTime = 0;
		long diffTime;

		logger.log(Level.FINE, "getDataWhenReady(): looping through " + demList.size() + " files for download");

		// Initialize the Executor and the unique filename code
		ExecutorService threadExecutor = Executors.newFixedThreadPool(2);

		int j = 0;
		DemDownloadObject curDem = null;

		while (!demList.isEmpty())
		{
			// while list is not empty check to see if each element is complete
			// or in a bandwidth error
			// NOTE: The amount of time left to complete will have to be piped
			// back through the DownloadObject
			startTime = (new Date()).getTime();
			if ((startTime - iCheck) <= GIVE_UP_INTERVAL)
			{
				for (i = 0; i < demList.size(); i++)
				{
					String tempName;
					int status;
					curDem = demList.get(i);

					// 400 - 900 to change if your idea of a downloadable error
					// (try again later) is different
					status = curDem.getStatus();
					// Status 400 to 899 means the chunk can be fetched now. 900 and above means it
					// failed and is restarted. Anything below 400 is still pending.
					if (status >= 400 && status < 900)
					{
						// Code for a full download and the amount of time is
						// less than 20 minutes, then continue

						logger.log(Level.FINE, "getDataWhenReady(): Adding new runnable thread to executor");
						// Provide a unique name for each temporary filename passed.
						tempName = "dem_" + (j++) + ".zip";
						DemDownloadChunk chunk = new DemDownloadChunk(demList.get(i).getKey(), tempName, targetDirectory);
						threadExecutor.execute(chunk);

						// Only keys handed to the executor are later reported as complete.
						setCompleteList.add(curDem.getKey());

						logger.log(Level.FINE, "getDataWhenReady(): Removing " + curDem.getKey() + "From the Array List");
						demList.remove(i);
						// Set the Iterator -1 to account for the removal of the
						// object
						i--;
					}
					else if (status >= 900)
					{
						// print error stating that the file errored and restart
						// the thread (this works for both with and without not
						// enough bandwidth
						logger.log(Level.FINE, "getDataWhenReady(): Chunk failed to extract");
						curDem.restartChunk();
					}
					else
					{
						// Code for incomplete or error with apparent
						// bandwidth/time error
						// (not total 20 minutes)
						curDem.checkTime();
					}
				}

				// End of For Loop
				endTime = System.currentTimeMillis();
				diffTime = endTime - startTime;
				// Pads each polling pass to at least MIN_WAIT. A pass that took 4,000 ms sleeps
				// 26,000 ms.
				if (diffTime < MIN_WAIT)
				{
					try
					{
						logger.log(Level.FINE, "getDataWhenReady(): Time in millis to complete last status check cycle: " + diffTime);
						Thread.sleep(MIN_WAIT - diffTime);
					}
					catch (InterruptedException e)
					{
						logger.log(Level.FINE, "getDataWhenReady(): call to sleep(" + (MIN_WAIT - diffTime) + ") was interrupted.", e);
						Thread.currentThread().interrupt();
					}
				}
				if ((endTime - iCheck) > GIVE_UP_INTERVAL)
				{
					logger.log(Level.WARNING, "getDataWhenRead(): Maximum time exceeded. Giving up on remaining files:");
					for (i = 0; i < demList.size(); i++)
					{
						logger.log(Level.FINE, "getDataWhenRead(): Dropping file " + demList.get(i));
						demList.remove(i);
						// Step back so the element shifted into this slot is dropped too
						i--;
						completedWithoutError = false;
					}
				}
			}
			else
			{
				// We have exceeded the give up interval - report the list of
				// incomplete files
				logger.log(Level.FINE, "getDataWhenReady(): The USGS files with the following ID's were undable to complete in the alloted time:");
				for (i = 0; i < demList.size(); i++)
				{
					logger.log(Level.FINE, "getDataWhenReady(): " + demList.get(i).getKey());
				}
				// Running out of time is reported through the return value rather than an
				// exception.
				completedWithoutError = false;
				break;
			}
		}

		// No new chunks are accepted after this. Polling until termination ensures completions are
		// only sent once every submitted file has finished.
		threadExecutor.shutdown();

		// make sure the threadexecutor is finished before moving onward.
		while (true)
		{
			if (threadExecutor.isTerminated())
			{
				break;
			}
			else
			{
				try
				{
					logger.info("getDataWhenReady(): waiting for downloads to complete");
					Thread.sleep(MILLIS_TO_SLEEP);
				}
				catch (InterruptedException e)
				{
					Thread.currentThread().interrupt();
				}
			}
		}

		// A chunk whose download failed left no file.
		for (i = 0; i < j; i++)
		{
			completedWithoutError &= new File(targetDirectory, "dem_" + i + ".zip").isFile();
		}

		// Send the complete message to the NED service
		setDownloadsComplete(setCompleteList);

		logger.log(Level.FINE, "getDataWhenReady(): ending check function");

		return (demList.isEmpty() && completedWithoutError);
	}

	/**
	 * Sends one setDownloadComplete request per download ID, in list order, and logs the service's
	 * "return" text.
	 */
	private void setDownloadsComplete(List<String> dlIDs)
	{
		String result = null;

		logger.log(Level.FINE, "setDownloadComplete(): Sending Download Completion flags");
		for (int i = 0; i < dlIDs.size(); i++)
		{
			BufferedReader input = null;
			try
			{
				URL cdlURL = new URL(SETCOMPLETELINK + dlIDs.get(i));
				URLConnection usgsConnect = cdlURL.openConnection();
				input = new BufferedReader(new InputStreamReader(usgsConnect.getInputStream()));

			}
			catch (Exception e)
			{
				logger.log(Level.SEVERE, "setDownloadComplete(): Error calling downloadLink: inputLine ", e);
				// No reply to read: go on with the next ID.
				continue;
			}

			Document doc = XMLUtilities.loadDocument(input);
			Element elemRoot = doc.getRootElement();
			result = elemRoot.getChildText("return", elemRoot.getNamespace());

			logger.log(Level.FINE, "setDownloadComplete(): Returned Key: " + result);
			try
			{
				if (input != null)
				{
					input.close();
				}
			}
			catch (IOException e)
			{
				logger.log(Level.SEVERE, "setDownloadComplete(): IOException trying to close input. " + e);
			}
		}
		logger.log(Level.FINE, "setDownloadComplete(): Finished setting completes");
	}

	/**
	 * Reloads the stored options before building the dialog so it shows their current values, then
	 * links the model to the new view.
	 */
	public void showOptionsDialog()
	{
		_options.load();
		_view = createView(_options);
		_options.setView(_view);
		_view.setVisible(true);
	}

	private DemView createView(DemModel options)
	{
		DemView demDataDialog = new DemDataDialog(null, options);
		return demDataDialog;
	}

	@Override
	public String toString()
	{
		return getName();
	}

	public static void main(String args[])
	{
	}

	/**
	 * The only action exposed opens the options dialog.
	 */
	public Action[] getActions()
	{
		Action act = new AbstractAction("Options")
		{
			public void actionPerformed(ActionEvent e)
			{
				showOptionsDialog();
			}
		};
		return new Action[]
		{ act };
	}

}
