package hec.dgt.plugins.usgsdem;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.file.FileSystem;
import java.nio.file.FileSystemNotFoundException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.concurrent.Callable;
import java.util.logging.Level;
import java.util.logging.Logger;

import rma.util.RMAIO;

/**
 * Runs one tile download, copies the .flt and .hdr entries out of the zip, writes a WGS 84 .prj
 * beside them, and returns the .flt file.
 */
public class UsgsDemDownloadCallable implements Callable<File> {
    
    private static final Logger logger = Logger.getLogger(UsgsDemDownloadCallable.class.getName());
    private final UsgsDemDataService mService;
    private final File mOutputDir;
    private final UsgsDemAreaOptions mOptions;
    /**
     * Geographic WGS 84 definition (EPSG 4326) written verbatim as the .prj content.
     */
    private static final String GEO_CRS = "GEOGCS[\"WGS 84\",\n" +
        "    DATUM[\"WGS_1984\",\n" +
        "        SPHEROID[\"WGS 84\",6378137,298.257223563,\n" +
        "            AUTHORITY[\"EPSG\",\"7030\"]],\n" +
        "        AUTHORITY[\"EPSG\",\"6326\"]],\n" +
        "    PRIMEM[\"Greenwich\",0,\n" +
        "        AUTHORITY[\"EPSG\",\"8901\"]],\n" +
        "    UNIT[\"degree\",0.01745329251994328,\n" +
        "        AUTHORITY[\"EPSG\",\"9122\"]],\n" +
        "    AUTHORITY[\"EPSG\",\"4326\"]]";

    public UsgsDemDownloadCallable(UsgsDemDataService service, File outputDir, UsgsDemAreaOptions options) {
        mService = service;
        mOutputDir = outputDir;
        mOptions = options;
    }

    /**
     * Return the downloaded tile.
     * @return
     * @throws Exception
     */
    @Override
    public File call() throws Exception {
        // Download zip, extract the flt and hdr files and write a WGS 84 prj file if needed.
        String nameFormatStr = "float{0}_1.{1}";
        // Entry names inside the zip, e.g. base name "n64w087" gives "/floatn64w087_1.flt". The
        // output files reuse the same name.
        MessageFormat pathFormat = new MessageFormat("/" + nameFormatStr);
        MessageFormat outpathFormat = new MessageFormat("/" + nameFormatStr);

        File doDownload = mService.doDownload();
        // The base name is the zip name without extension, i.e. the tile id.
        String name = RMAIO.getFileNameNoExtension(doDownload.getPath());
        FileSystem fs = getFileSystem(doDownload);
        Path outputPath = Paths.get(this.mOutputDir.getAbsolutePath() + "/", outpathFormat.format(new String[]{name, "flt"}));
        // With DOWNLOAD_IF_DOES_NOT_EXIST, an already extracted file is kept. Otherwise
        // REPLACE_EXISTING overwrites it.
        DownloadRule rule = getDownloadRule(outputPath);
        if (rule.canDownload()) {
            Path path = fs.getPath(pathFormat.format(new String[]{name, "flt"}));
            Files.copy(path, outputPath, StandardCopyOption.REPLACE_EXISTING);
        }
        // The .flt path is returned whether it was copied now or already existed.
        File outputFile = outputPath.toFile();
        outputPath = Paths.get(this.mOutputDir.getAbsolutePath() + "/", outpathFormat.format(new String[]{name, "hdr"}));
        rule = getDownloadRule(outputPath);
        if (rule.canDownload()) {
            Path path = fs.getPath(pathFormat.format(new String[]{name, "hdr"}));
            Files.copy(path, outputPath, StandardCopyOption.REPLACE_EXISTING);
        }
        // The .prj is not in the zip. It is written with the same base name.
        String prjPath = this.mOutputDir.getAbsolutePath() + "/" + new MessageFormat(nameFormatStr).format(new String[]{name, "prj"});
        rule = getDownloadRule(Paths.get(new File(prjPath).toURI()));
        if (rule.canDownload()) {
            File toFile = new File(prjPath);
            BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(toFile));
            try {
                bufferedWriter.write(GEO_CRS);
            } finally {
                bufferedWriter.close();
            }
        }
        fs.close();
        return outputFile;
    }

    private DownloadRule getDownloadRule(Path outputPath) {
        DownloadRule rule = new AlwaysDownload(); // returns true by default
        // mOptions is this callable's own instance, separate from the service's, and must be
        // non-null for the switch.
        switch (mOptions.getCacheOptions()) {
            case ALWAYS_DOWNLOAD:
                rule = new AlwaysDownload();
                break;
            case DOWNLOAD_IF_DOES_NOT_EXIST:
                rule = new DownloadIfDoesNotExist(outputPath);
                break;
        }
        return rule;
    }

    /**
     * Opens the downloaded zip as a zip file system. The number of slashes needed after "jar:file" varies,
     * so several forms of the URI are tried in turn until one works.  I.e. file: vs file:/
     * @param doDownload
     * @return
     * @throws IOException
     * @throws URISyntaxException
     */
    public FileSystem getFileSystem(File doDownload) throws IOException, URISyntaxException {
        // Three URI forms are tried in turn. Only the caught exception types lead to the next try.
        // Null is returned if all three fail that way.
        FileSystem fs = null;
        boolean existed = doDownload.exists();
        URI toURI = doDownload.toURI();
        // 1st attempt: based on the raw path
        try {
            URI uri = new URI("jar:file", toURI.getRawPath(), "");
            // Provide an empty map to use the default values of the environment.
            fs = FileSystems.newFileSystem(uri, Collections.<String, Object>emptyMap());
        } catch (FileSystemNotFoundException ex) {
            //TODO Feedback that retries will happen.
            logger.log(Level.FINE, "FSNFE caught, retrying");
        }
        //2nd attempt: based on getPath rather than the raw path
        if (null == fs) {
            // TRY creating from filename
            logger.fine("First try didn't work. E:" + existed + ", getPath:" + toURI.getPath() +
                    " getRawPath:" + toURI.getRawPath());
            try {
                // The decoded path is concatenated unquoted, so characters illegal in a URI, such
                // as spaces, make URI.create throw IllegalArgumentException.
                URI uri = URI.create("jar:file:" + toURI.getPath());
                fs = FileSystems.newFileSystem(uri, Collections.<String, Object>emptyMap());
            } catch (IllegalArgumentException ex) {
                logger.log(Level.FINE, "IAE caught, retrying");
            }
        }
        // 3rd attempt: getPath as the scheme specific part
        if (null == fs) {
            //TODO consider removing root '/'
            try {
                // The multi-argument constructor quotes illegal characters in the decoded path.
                URI uri = new URI("jar:file", toURI.getPath(), "");
                fs = FileSystems.newFileSystem(uri, Collections.<String, Object>emptyMap());
            } catch (FileSystemNotFoundException ex) {
            //TODO Feedback that retries will happen.
                logger.log(Level.FINE, "IAE caught, retrying");
            }
        }
        return fs;
    }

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
     * Download only if the output file does not exist.
     */
    private class DownloadIfDoesNotExist implements DownloadRule {
        Path outputFile;

        public DownloadIfDoesNotExist(Path f) {
            outputFile = f;
        }

        @Override
        public boolean canDownload() {
           // Unlike the service's rule, this checks existence only, not zip validity. A null path
           // means write.
           return ((outputFile == null || !outputFile.toFile().exists()));
        }
    }
}
