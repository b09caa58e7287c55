/*
 * Talks to a remote CGI form service over HTTP with Commons HttpClient, using only static methods
 * and constants, so no state is kept between calls. getPostParamsFromOptions turns download
 * options into ordered form pairs, and submitFormOptions posts them. parseResponse treats an empty
 * reply, or one with the notice marker, as an error; otherwise it scrapes the input pairs of the
 * returned form, which addEmail can complete and confirmDownload can post back.
 * findLinksContainingKey and getLinkToStore pull URLs out of result pages, and downloadFiles polls
 * those links with HEAD requests and saves each ready one into a directory. Separate helpers make
 * conditional requests with entity tags and modification dates.
 */
package hec.dgt.plugins.ncdcprecip;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.HeadMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.io.IOUtils;

public class NCDCDownloadUtils
{
	/**
	 * Number of rounds downloadFiles makes; with SLEEP_BETWEEN_RETRY it waits at most three times,
	 * 3 × 10 s = 30 s, because no sleep follows the last round.
	 */
	private static final int MAX_RETRIES = 4;
	/**
	 * Conditional request headers sent by isMoreRecentAvailable, which let an HTTP server answer
	 * 304 Not Modified instead of sending the body.
	 */
	private static final String MODIFIED_HEADER = "If-Modified-Since";
	private static final String ETAG_HEADER = "If-None-Match";

	/**
	 * Dataset ids posted as both datasetid and querybykey; the 15-minute value is the default, and
	 * the 1-hour value is used only when the options type equals NCDCDownloadOptions._1_HOUR.
	 */
	private static final String VALUE_1HOUR = "6";
	private static final String VALUE_15MIN = "7";
	private static final String P_CFORCEOUTSIDE = "p_cforceoutside";
	private static final String DATASETID = "datasetid";
	private static final String ENTIRE = "ENTIRE";
	private static final String STATION = "STATION";
	private static final String DATAELEMIDS_VALUE = "+";
	private static final String FTP = "FTP";
	private static final String OUTMED = "outmed";
	private static final String DELSTRING = "delstring";
	private static final String OUTFORM = "outform";
	private static final String VAR = "VAR";
	private static final String FIXED = "FIXED";
	private static final String DELSTN = "DELSTN";
	private static final String DEL = "DEL";
	private static final String DATAELEMIDS = "dataelemids";
	private static final String SUBQUERYITEMS = "subqueryitems";
	private static final String SUBQUERYBY = "subqueryby";
	private static final String QUERYBYKEY = "querybykey";
	private static final String QUERYBY = "queryby";
	private static final String HIGHSTAT = "highstat";
	private static final String LOWSTAT = "lowstat";

	/**
	 * Captures the form from its opening FORM ACTION tag up to the first following /FORM>; the
	 * reluctant middle group stops at the first close, and DOTALL lets it span lines.
	 */
	private static final String FORM_REGEX = "(<FORM ACTION=\"http://cdo.ncdc.noaa.gov/cgi-bin/cdo/cdoprod.pl)(.*?)(/FORM>)";
	/**
	 * Matches hidden, checkbox and text inputs whose type attribute comes right before name; group
	 * 3 is the name and group 5 the value, which ends at a quote or >.
	 */
	private static final String INPUT_REGEX = "(<input\\s+type\\s?=\\s?\"?(hidden|checkbox|text)\"?\\s+name=\"?([^\"]+)\"?\\s+([^>]+)?value=\"?([^\">]*))\"?";
	private static final String OPTIONS_URL = "http://cdo.ncdc.noaa.gov/cgi-bin/cdo/cdoprod.pl";
	private static final Logger logger = Logger.getLogger(NCDCDownloadUtils.class.getName());
	/**
	 * Used with String.matches, so the whole reply must match; DOTALL lets the reluctant groups
	 * absorb everything else, so the result is true whenever the text contains >NOTICE!< anywhere.
	 */
	private static final String ERROR_REGEX = "(?s)(?m)(.*?)(>NOTICE!<)(.*?)";
	private static final String DATE_FORMAT_NOW = "yyyy-MM-dd-HHmmss";
	/**
	 * These two halves wrap a caller's key to form an anchor pattern; its group 2 is an href value
	 * that holds the key with at least one non-quote character on each side.
	 */
	private static final String RESULTS_REGEX = "(<a\\s+href=\"(([^\"])+";
	private static final String RESULTS_REGEX_END = "([^\\\"])+))";
	/**
	 * Group 2 is the target after url=, up to the next quote; the greedy DOTALL (.*) lets a single
	 * match reach the last url= in the page.
	 */
	private static final String STORE_REGEX = "<META\\s+http-equiv=\"refresh\"(.*)url=([^\"]+)\">";
	private static final String EMAIL_PARAM = "emailadd";
	private static final String CACHE_ROOT = "cache";
	/**
	 * Milliseconds that downloadFiles sleeps between rounds.
	 */
	private static final long SLEEP_BETWEEN_RETRY = 10000;

	/**
	 * Submits a post request to the options URL encoding the given post parameters as a URL-encoded form.  
	 * The response is then returned as a string. 
	 */
	public static String confirmDownload(List<NameValuePair> submitParams) {
		String response = submitPostForm(OPTIONS_URL, submitParams);
		return response;
	}
	/**
	 * Submits a post request to the options URL encoding the given options as a URL-encoded form.  
	 * The response is then returned as a string. 
	 * The first response is the one displayed to the user in the form of a data download options form.
	 * 
	 */
	public static String submitFormOptions(NCDCDownloadOptions options) {
		List<NameValuePair> data = new ArrayList<NameValuePair>();
		// Fills the list in place, and the pairs are posted in the order they were added.
		getPostParamsFromOptions(options, data);
		return submitPostForm(OPTIONS_URL, data);		
	}

	/**
	 * Submits a post request to the given URI using the given form parameters.  
	 * The response is then returned as a string. 
	 */
	private static String submitPostForm(String url, List<NameValuePair> data)
	{
		PostMethod method = new PostMethod(url);
		NameValuePair[] array = data.toArray(new NameValuePair[data.size()]);
		method.setRequestBody(array);
		BufferedReader br = null;

		HttpClient client = new HttpClient();
		String body = "";
		try
		{
			// Any status other than 501, including error statuses, still yields the response body
			// as text.
			int returnCode = client.executeMethod(method);
			// On 501 the body is read but not kept, so the method returns the empty string it
			// started with.
			if (returnCode == HttpStatus.SC_NOT_IMPLEMENTED)
			{
				System.err.println("The Post method is not implemented by this URI");
				method.getResponseBodyAsString();
			}
			else
			{
				br = new BufferedReader(new InputStreamReader(method.getResponseBodyAsStream()));
				body = method.getResponseBodyAsString();
			}
		}
		catch (Exception e)
		{
			// A failure is printed to standard error, and the empty initial body is returned, as
			// on 501.
			System.err.println(e);
		}
		finally
		{
			// This runs in finally, so the connection is released on every path.
			method.releaseConnection();
			if (br != null)
			{
				try
				{
					br.close();
				}
				catch (Exception fe)
				{}
			}

		}
		return body;
	}


	public static String getDateTime()
	{
		// Uses the default time zone and locale; the pattern gives a 17-character stamp, with
		// hyphens between the date parts and before the six-digit time.
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT_NOW);;
		return sdf.format(cal.getTime());
	}

	/**
	 * Appends the form fields for the options to data in a fixed order; nothing is removed first,
	 * so a reused list keeps any earlier pairs.
	 */
	public static void getPostParamsFromOptions(NCDCDownloadOptions options, List<NameValuePair> data) {		
		//Set fixed values

		// Unknown and blank
		data.add(new NameValuePair(P_CFORCEOUTSIDE, ":"));

		// 15 min and 1 hour
		String datasetId = VALUE_15MIN;
		// Any type other than _1_HOUR, including null, selects the 15-minute id; calling equals on
		// the constant avoids a null check.
		if  (NCDCDownloadOptions._1_HOUR.equals(options.getType())) {
			datasetId = VALUE_1HOUR;
		}

		data.add(new NameValuePair(DATASETID, datasetId));
		//unknown and blank
		data.add(new NameValuePair(LOWSTAT, ""));
		//unknown and blank
		data.add(new NameValuePair(HIGHSTAT, ""));

		// Stations are selected via the "queryby" parameter; the entire dataset is queried.
		data.add(new NameValuePair(QUERYBY, ENTIRE));

		data.add(new NameValuePair(QUERYBYKEY, datasetId));

		//STATION ONLY or others both fixed values.
		data.add(new NameValuePair(SUBQUERYBY, STATION));

		data.add(new NameValuePair(SUBQUERYITEMS, getStationsListAsPostString(options)));

		// Again fixed.  '+' = TODO: not sure yet what this is for.  Changing
		// this may change the format of the station data.  This may need to change 
		// for timestamp
		data.add(new NameValuePair(DATAELEMIDS, DATAELEMIDS_VALUE));

		//Time part of form. From, To, and type (no daylight or what to do on missing)
		options.getDateOption().addDateParameters(data);

		// Output settings part of the form

		// Format (fixed or variable width, or delimininted) 
		String optionFormat = options.getFormat();
		// For example, DELIMITED with station names gives DELSTN and without them gives DEL; a
		// null or unrecognised format also falls back to DEL.
		String outFormat = DEL;
		if (optionFormat != null) {
			if (NCDCDownloadOptions.DELIMITED.equals(optionFormat)) {
				if (options.includeStationName()) {
					outFormat = DELSTN;
				} else {
					outFormat = DEL;
				}
			} else if (NCDCDownloadOptions.FIXED_LENGTH.equals(optionFormat)) {
				outFormat = FIXED;
			} else if (NCDCDownloadOptions.VARIABLE_LENGTH.equals(optionFormat)) {
				outFormat =VAR;
			}
		}

		data.add(new NameValuePair(OUTFORM, outFormat));

		// Delimiters only.
		String delimiterString = options.getDelimiter();

		// Posted for every format, not only the delimited ones, with the value passed through
		// unchanged.
		data.add(new NameValuePair(DELSTRING, delimiterString));

		data.add(new NameValuePair(OUTMED, FTP));
	}

	/**
	 * Returns null when the reply is null, empty, or contains the notice marker, or when no form
	 * is found; otherwise it returns the form's input pairs, which may be an empty list.
	 */
	public static List<NameValuePair> parseResponse(String response)
	{
		List<NameValuePair> retval = null;
		boolean wasError = checkForError(response);

		if (!wasError) {

			Pattern pattern = Pattern.compile(FORM_REGEX, Pattern.DOTALL | Pattern.MULTILINE | Pattern.CASE_INSENSITIVE);
			Matcher matcher = pattern.matcher(response);
			if (matcher.find()) {
				String form = matcher.group();
				// ugh. brute force it.
				retval  = parseForm(form);
			}
			int count = 0;
			if (retval != null) {
				count = retval.size();
			}
			logger.log(Level.FINER, "done parsing... count items:" + count);
		}
		return retval;
	}

	/*
	 * Called when first response has no errors.  Form is extracted and the values are parsed.
	 */
	private static List<NameValuePair> parseForm(String form)
	{
		Pattern inputPattern = Pattern.compile(INPUT_REGEX, Pattern.DOTALL | Pattern.MULTILINE | Pattern.CASE_INSENSITIVE);
		Matcher nameValueMatcher = inputPattern.matcher(form);
		List<NameValuePair> retval = new ArrayList<NameValuePair>();

		while (nameValueMatcher.find()) {
			if (nameValueMatcher.groupCount() >= 5) {
				// Groups 3 and 5 always take part in a match, so they are never null here.
				String name = nameValueMatcher.group(3).trim();
				String value = nameValueMatcher.group(5).trim();
				retval.add(new NameValuePair(name, value));
			}
		}
		return retval;
	}

	/**
	 * A null or empty reply counts as an error; otherwise the reply is an error only if it
	 * contains >NOTICE!<, so "x>NOTICE!<y" gives true and "ok" gives false.
	 */
	static boolean checkForError(String response)
	{
		boolean retval = true;
		if (response != null && !response.isEmpty()) {
			retval = response.matches(ERROR_REGEX);
		}
		return retval;
	}

	/**
	 * Puts a comma after every station, so [A, B] gives "A,B," and an empty list gives "".
	 */
	private static String getStationsListAsPostString(NCDCDownloadOptions options) {
		List<String> stationList = options.getStationList();
		StringBuilder builder = new StringBuilder();
		for (String string : stationList) {
			builder.append(string).append(',');
		}
		return builder.toString();
	}

	/**
	 * Checks all four conditions without stopping early and returns false if any fails: a valid
	 * date option, a non-empty station list, and a format and a type found among the allowed
	 * option strings.
	 */
	public static boolean verifyOptions(NCDCDownloadOptions options)
	{
		boolean retval = true;

		// need date range
		if (!options.hasValidDateOption()) {
			retval = false;
		}

		// need stations
		List<String> stationList = options.getStationList();
		if (stationList == null || stationList.isEmpty()) {
			retval = false;
		}
		//  format in accepted format  
		String[] validEntries = NCDCDownloadOptions.getFormatOptions();
		Set<String> set = new HashSet<String>();
		set.addAll(Arrays.asList(validEntries));
		if (!set.contains(options.getFormat())) {
			retval = false;
		}

		//  type in accepted format
		validEntries = NCDCDownloadOptions.getTypeOptions();
		set = new HashSet<String>();
		set.addAll(Arrays.asList(validEntries));
		if (!set.contains(options.getType())) {
			retval = false;
		}

		return retval;
	}

	/**
	 * Sets the value of the first pair named emailadd, or appends a new pair if there is none;
	 * later duplicates are left as they are, and the list is changed in place.
	 */
	public static void addEmail(NCDCDownloadOptions options,
			List<NameValuePair> submitParams)
	{
		NameValuePair found = null;
		for (NameValuePair pair :submitParams) {
			if (pair.getName().equals(EMAIL_PARAM)) {
				found = pair;
				// be sure it is set.
				found.setValue(options.getEmail());
				break;
			}
		}
		if (found == null) {
			found = new  NameValuePair(EMAIL_PARAM, options.getEmail());
			submitParams.add(found);
		}
	}

	/*
	 * Returns a list of links containing the key
	 * 
	 */
	public static List<String> findLinksContainingKey(String resultsPage, String key)
	{
		// The key is spliced into the regex unescaped, so characters such as . or ( act as regex
		// syntax; for example, key abc and href "x/abc.txt" yield x/abc.txt, but an href that
		// starts or ends with the key yields nothing.
		List<String> retval  = new ArrayList<String>();

		String regex = RESULTS_REGEX + key + RESULTS_REGEX_END;

		Pattern inputPattern = Pattern.compile(regex, Pattern.DOTALL | Pattern.MULTILINE | Pattern.CASE_INSENSITIVE);
		Matcher resultsMatcher = inputPattern.matcher(resultsPage);

		while (resultsMatcher.find()) {
			if (resultsMatcher.groupCount() >= 3) {
				String link = resultsMatcher.group(2).trim();
				logger.log(Level.FINER, "Found link: " + link);
				retval.add(link);
			}
		}
		return retval;
	}

	/**
	 * Each round HEAD-checks the pending links, fetches the ready ones into downloadDir under
	 * their last path segment, and counts a link as done only if its file is non-empty. Downloaded
	 * links are removed from the caller's list, so on return it holds only the failures, and the
	 * result is true only when that list is empty.
	 */
	public static boolean downloadFiles(List<String> links, String downloadDir) {

		boolean retval = false;
		List<String> readyForDownload = new ArrayList<String>();
		List<String> alreadyDownloaded = new ArrayList<String>();


		// Rounds keep running after everything is done, but with no links left they send no
		// requests and skip the sleep.
		for (int i=0; i<MAX_RETRIES; i++) {

			for (String link : links) {
				if (!alreadyDownloaded.contains(link)) {
					if (isLinkReady(link)) {
						readyForDownload.add(link);
					}
				}
			}

			for (String link : readyForDownload) {
				File file = null;
				String fileNamePart = getFileNamePart(link);
				file = new File(downloadDir + "/" + fileNamePart);
				downloadURLtoFile(link, file);
				// A missing or zero-length file leaves the link pending for the next round.
				if (file.length() > 0) {
					alreadyDownloaded.add(link);
				}
			}
			readyForDownload.clear();
			// After this, links holds only pending entries, so the containsAll test below is true
			// only when links is empty.
			links.removeAll(alreadyDownloaded);
			if (!alreadyDownloaded.containsAll(links)) {
				logger.log(Level.FINER, "Following links weren't ready: " + links + " Attempt " + (i+1) + " of " + MAX_RETRIES);
				// No sleep follows the last round.
				if (i+1 < MAX_RETRIES) {
					try {
						Thread.sleep(SLEEP_BETWEEN_RETRY);
					} catch (InterruptedException e) {
						logger.log(Level.WARNING, "downloadFiles: Caught InterruptedException.\n"+e.getLocalizedMessage());
						// Restores the interrupt flag so callers can still see it.
						Thread.currentThread().interrupt();
					}
				}
			}
		}

		retval = alreadyDownloaded.containsAll(links);

		return retval;
	}

	/*
	 * Downloads a URL to a local file. Used to download binary files.
	 */
	public static void downloadURLtoFile(String url, File file) { 	

		// The body is written whatever the status; if the request throws, it is logged and no file
		// is written.
		HttpMethod method = new GetMethod(url);

		HttpClient client = new HttpClient();
		int status = 0;
		try
		{
			status = client.executeMethod(method);

			// write data stream out to a file.
			writeResponseToFile(method, file);
		}
		catch (HttpException e)
		{
			logger.log(Level.WARNING, "downloadURLtoFile: Caught HttpException.\n" + e);
		}
		catch (IOException e)
		{
			logger.log(Level.WARNING, "downloadURLtoFile: Caught IOException.\n" + e);
		}
		method.releaseConnection();
	}

	/**
	 * A 2xx status means ready: 204 / 100 = 2 gives true, and 302 gives 3 and false; on an
	 * exception the status stays 0, so the link counts as not ready.
	 */
	public static boolean isLinkReady(String link) {
		HttpClient client = new HttpClient();
		HttpMethod method = new HeadMethod(link);
		int status = 0;
		try
		{
			status = client.executeMethod(method);
		}
		catch (HttpException e)
		{
			logger.log(Level.WARNING, "linkReady: Caught HttpException.\n" + e.getLocalizedMessage());
		}
		catch (IOException e)
		{
			logger.log(Level.WARNING, "linkReady: Caught IOException.\n" + e.getLocalizedMessage());
		}



		method.releaseConnection();
		return ((status/100) == 2);

	}

	private static String getFileNamePart(String link) {
		String retval = null;
		if (link != null) {
			int lastIndexOf = link.lastIndexOf("/");
			if (lastIndexOf >= 0 && lastIndexOf + 1 < link.length()) {
				retval = link.substring(lastIndexOf+1);
			}
		}
		return retval;
	}

	/**
	 * Adds both conditional headers to the caller's method and executes it; any status below 300
	 * counts as newer, so 304 gives false. Exceptions propagate, and the method is not released
	 * here, so releasing it falls to the caller.
	 */
	public static boolean isMoreRecentAvailable(HttpMethod method, String lastModified, String entityTag)
			throws HttpException, IOException
	{
		boolean retval = false;		
		method.addRequestHeader(new Header(ETAG_HEADER, entityTag));
		method.addRequestHeader(new Header(MODIFIED_HEADER, lastModified));
		
		HttpClient client = new HttpClient();
		client.executeMethod(method);

		if (method.getStatusCode() < 300) {
			retval = true;
		}
		return retval;
	}

	/**
	 * Call after the method has executed; returns "" when the response has no ETag header.
	 */
	public static String getETag(HttpMethod method)
	{
		String retval = "";
		Header requestHeader = method.getResponseHeader("ETag");
		if (requestHeader != null) {
			retval = requestHeader.getValue();
		}
		return retval;
	}

	/**
	 * Call after the method has executed; returns "" when the response has no Last-Modified
	 * header.
	 */
	public static String getModified(HttpMethod method)
	{
		String retval = "";
		Header requestHeader = method.getResponseHeader("Last-Modified");
		if (requestHeader != null) {

			retval = requestHeader.getValue();
		}
		return retval;
	}

	/*
	 * Copies the response stream from the method to a file.  Used to download binary files.
	 */
	public static void writeResponseToFile(HttpMethod method, File file) 
			throws IOException
	{
		// Creates or overwrites the file; the output is closed in finally, but the input stream
		// and the connection are left to the caller.
		BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
		try {
			InputStream inputStream = method.getResponseBodyAsStream();			
			IOUtils.copy(inputStream, bos);
		} finally {
			bos.close();
		}
	}


	/**
	 * Returns the body whatever the HTTP status, or null when the request throws.
	 */
	public static String getUrl(String url)
	{

		String retval = null;
		HttpClient client = new HttpClient();
		GetMethod method = new GetMethod(url);
		try
		{
			client.executeMethod(method);
			retval = method.getResponseBodyAsString();
		}
		catch (HttpException e)
		{
			logger.log(Level.WARNING, "getPage: Caught HttpException.\n" + e.getLocalizedMessage());
		}
		catch (IOException e)
		{
			logger.log(Level.WARNING, "getPage: Caught IOException.\n" + e.getLocalizedMessage());
		}
		method.releaseConnection();
		return retval;
	}

	public static String getLinkToStore(String nextToLastPage) {
		String retval = null;
		Pattern inputPattern = Pattern.compile(STORE_REGEX, Pattern.DOTALL | Pattern.MULTILINE | Pattern.CASE_INSENSITIVE);
		Matcher resultsMatcher = inputPattern.matcher(nextToLastPage);
		while (resultsMatcher.find()) {
			if (resultsMatcher.groupCount() >= 2) {
				retval = resultsMatcher.group(2).trim();
				logger.log(Level.FINER, "Found link: " + retval);
			}
		}
		return retval;
	}

}
