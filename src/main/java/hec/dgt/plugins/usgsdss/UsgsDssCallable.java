/*
 * Builds a task that, when run, downloads USGS data for a map envelope into a DSS file through
 * UsgsDssUtil.download. The constructor fixes the target file and records its path in user
 * preferences. It also keeps its own copy of the options, so later edits to the caller's options
 * do not change what this task downloads.
 */
package hec.dgt.plugins.usgsdss;

import hec.dgt.api.ProgressPublisher;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.Preferences;

import org.geotools.data.ows.CRSEnvelope;

/**
 * Callable that downloads USGS data into a DSS file.
 */
public class UsgsDssCallable implements Callable<File> {

	private static final Logger logger = Logger.getLogger(UsgsDssCallable.class.getName());

	private final ProgressPublisher progress;
	private final CRSEnvelope env;
	private final File dssFile;
	private final UsgsDssOptions options;

	public UsgsDssCallable(ProgressPublisher progress, CRSEnvelope env, File destDirectory, UsgsDssOptions opt) {
		this.progress = progress;
		this.env = env;
		// The DSS file name comes from the options, so it is fixed at construction even if the
		// options change before call runs.
		this.dssFile = new File(destDirectory, opt.getFilename());
		Preferences callablePackage = Preferences.userNodeForPackage(UsgsDssCallable.class);
		// This is written when the task is built, not when the download runs or succeeds.
		callablePackage.put("lastUsedDssFile", dssFile.getAbsolutePath());
		// Use a clone of "opt" so each Callable uses the options presented to it.
		UsgsDssOptions optioncopy;
		try {
			// Object.clone makes a shallow copy, so the Date fields still refer to the same Date
			// objects as the original.
			optioncopy = opt.clone();
		} catch (CloneNotSupportedException ex) {
			Logger.getLogger(UsgsDssCallable.class.getName()).log(Level.SEVERE, null, ex);
			// If the copy fails, the task keeps null options and passes them as-is to download.
			optioncopy = null;
		}
		this.options = optioncopy;
	}

	@Override
	public File call() throws Exception {
		return UsgsDssUtil.download(progress, env, dssFile, options);
	}

}
