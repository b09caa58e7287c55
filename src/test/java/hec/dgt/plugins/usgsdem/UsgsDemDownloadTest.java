/*
 * Exercises the USGS DEM plugin, its area downloader and its per-tile data service against
 * services started once per class, which serve the tile zips found under SERVED. Area tests pass a
 * polygon and its CRS to the plugin through Host and check which tiles become tasks and which
 * files each task leaves: the zip as served, its .flt and .hdr entries unpacked, and a WGS 84
 * .prj. fetch runs one UsgsDemDataService with a chosen cache rule and records its progress
 * messages in messages. The cache and failure tests inspect those messages, and output keeps what
 * Host printed.
 */
package hec.dgt.plugins.usgsdem;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.Host;
import standin.Services;

public class UsgsDemDownloadTest {

    static final String UTM_10N = "PROJCS[\"WGS 84 / UTM zone 10N\",GEOGCS[\"WGS 84\",DATUM[\"WGS_1984\","
            + "SPHEROID[\"WGS 84\",6378137,298.257223563]],PRIMEM[\"Greenwich\",0],UNIT[\"degree\",0.0174532925199433]],"
            + "PROJECTION[\"Transverse_Mercator\"],PARAMETER[\"latitude_of_origin\",0],PARAMETER[\"central_meridian\",-123],"
            + "PARAMETER[\"scale_factor\",0.9996],PARAMETER[\"false_easting\",500000],PARAMETER[\"false_northing\",0],"
            + "UNIT[\"metre\",1]]";
    /**
     * The local folder whose zips the services serve, under the same path the missing-tile message
     * names on the server.
     */
    static final File SERVED = new File(Services.DATA, "vdelivery/Datasets/Staged/NED/1/GridFloat");

    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    /**
     * Autoflush makes each line Host prints show up in output at once.
     */
    private final Host host = new Host(new PrintStream(output, true));
    /**
     * JUnit makes a new test instance per method, so each test starts with an empty list.
     */
    private final List<String> messages = new ArrayList<>();

    @BeforeClass
    public static void services() throws IOException {
        Services.start();
    }

    /**
     * Deletes and recreates a named folder under target/usgsdem, so every test starts with no
     * leftover files.
     */
    private static File fresh(String name) throws IOException {
        File dir = new File("target/usgsdem", name);
        FileUtils.deleteDirectory(dir);
        dir.mkdirs();
        return dir;
    }

    @Test
    public void projectedShapeAcrossTwoTouchingTilesLeavesZipFltHdrAndPrjOfEach() throws Exception {
        File dir = fresh("area");
        // About 121.4 W to 120.7 W at 37.3 N to 37.6 N: across the edge of n38w122 and n38w121.
        List<File> files = host.download(new UsgsDemDataGatheringPlugin(),
                "POLYGON((640000 4140000, 700000 4140000, 700000 4160000, 640000 4160000, 640000 4140000))", UTM_10N, dir);
        // One task per tile, n38w122 before n38w121, each giving its unpacked .flt as an absolute
        // path.
        assertEquals(Arrays.asList(new File(dir, "floatn38w122_1.flt").getAbsoluteFile(),
                new File(dir, "floatn38w121_1.flt").getAbsoluteFile()), files);
        for (String tile : new String[]{"n38w122", "n38w121"}) {
            // The zip is kept byte for byte as served.
            assertArrayEquals(Files.readAllBytes(new File(SERVED, tile + ".zip").toPath()),
                    Files.readAllBytes(new File(dir, tile + ".zip").toPath()));
            try (ZipFile zip = new ZipFile(new File(dir, tile + ".zip"))) {
                // Both the .flt and the .hdr on disk must equal their entries in the zip.
                for (String ext : new String[]{"flt", "hdr"}) {
                    String name = "float" + tile + "_1." + ext;
                    assertArrayEquals(zip.getInputStream(zip.getEntry(name)).readAllBytes(),
                            Files.readAllBytes(new File(dir, name).toPath()));
                }
            }
            String prj = new String(Files.readAllBytes(new File(dir, "float" + tile + "_1.prj").toPath()));
            // The .prj is WGS 84 with the EPSG 4326 authority, even though the shape was given in
            // UTM.
            assertTrue(prj, prj.startsWith("GEOGCS[\"WGS 84\"") && prj.contains("AUTHORITY[\"EPSG\",\"4326\"]]"));
        }
    }

    @Test
    public void shapeInsideOneTileGetsThatTile() throws Exception {
        File dir = fresh("inside");
        // A small triangle from -86.6 to -86.4 and 63.4 to 63.6, read with the CRS from
        // stubs/wgs84.prj.
        List<File> files = host.download(new UsgsDemDataGatheringPlugin(),
                "POLYGON((-86.6 63.4, -86.4 63.4, -86.4 63.6, -86.6 63.4))", new String(Files.readAllBytes(new File("stubs/wgs84.prj").toPath())), dir);
        // The intersecting and the containing pass both find the tile: it gets one task.
        assertEquals(Collections.singletonList(new File(dir, "floatn64w087_1.flt").getAbsoluteFile()), files);
        // The task also ran and left the file.
        assertTrue(files.get(0).isFile());
    }

    @Test
    public void shapeCoveringATileGetsItOnce() throws Exception {
        // Covers n38w122 and reaches into its eight neighbours; the tasks are not run.
        assertEquals(9, new UsgsDemAreaDownloader().download(null, "POLYGON((-122.01 36.99, -120.99 36.99, -120.99 38.01, -122.01 38.01, -122.01 36.99))",
                new String(Files.readAllBytes(new File("stubs/wgs84.prj").toPath())), null, null).size());
    }

    @Test
    public void malformedShapeIsReportedAndGivesNoTasks() throws Exception {
        // The WKT stops inside the ring, so it cannot be parsed.
        List<File> files = host.download(new UsgsDemDataGatheringPlugin(), "POLYGON((1 2", UTM_10N, fresh("bad"));
        assertTrue(files.isEmpty());
        // Host prints the plugin's message line, then a task count of 0.
        assertTrue(output.toString(), output.toString().contains("message: Invalid bounding shape: POLYGON((1 2\ntasks: 0\n"));
    }

    @Test
    public void mainFetchesN64w087IntoTheTempFolder() throws Exception {
        File tmp = fresh("tmp");
        // main writes into java.io.tmpdir, so the property points at a fresh folder and is
        // restored in finally for later tests.
        String saved = System.getProperty("java.io.tmpdir");
        System.setProperty("java.io.tmpdir", tmp.getPath());
        try {
            UsgsDemDataService.main(new String[0]);
        } finally {
            System.setProperty("java.io.tmpdir", saved);
        }
        // main fetches tile n64w087 and keeps it byte for byte as served.
        assertArrayEquals(Files.readAllBytes(new File(SERVED, "n64w087.zip").toPath()),
                Files.readAllBytes(new File(tmp, "n64w087.zip").toPath()));
    }

    /**
     * Builds options with only the cache rule set, records each progress message, never reports a
     * cancel, and returns the File that doDownload gives.
     */
    private File fetch(File dir, String tile, UsgsDemCacheOptions cache) throws IOException {
        UsgsDemAreaOptions options = new UsgsDemAreaOptions();
        options.setCacheOptions(cache);
        return new UsgsDemDataService(tile, new UsgsDemDataService.ProgressPublisher() {
            public void setProgress(int progressPercent) {
            }

            public void addProgressMessage(String progressMessage) {
                messages.add(progressMessage);
            }

            public boolean isCanceled() {
                return false;
            }
        }, dir, options).doDownload();
    }

    @Test
    public void cacheRuleKeepsAValidZipUnlessAlwaysDownloading() throws Exception {
        File dir = fresh("cache");
        File zip = new File(dir, "n38w122.zip");
        // A valid zip holding one empty entry serves as the cached copy.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("cached.txt"));
        }
        byte[] cached = Files.readAllBytes(zip.toPath());
        byte[] served = Files.readAllBytes(new File(SERVED, "n38w122.zip").toPath());

        // Under DOWNLOAD_IF_DOES_NOT_EXIST the existing zip is returned unchanged, and the only
        // message is the cache notice.
        assertEquals(zip.getAbsoluteFile(), fetch(dir, "n38w122", UsgsDemCacheOptions.DOWNLOAD_IF_DOES_NOT_EXIST));
        assertArrayEquals(cached, Files.readAllBytes(zip.toPath()));
        assertEquals(Arrays.asList("Returning Cache File: n38w122.zip"), messages);

        // ALWAYS_DOWNLOAD replaces the cached copy with the served zip and reports opening a
        // connection.
        fetch(dir, "n38w122", UsgsDemCacheOptions.ALWAYS_DOWNLOAD);
        assertArrayEquals(served, Files.readAllBytes(zip.toPath()));
        assertTrue(messages.toString(), messages.contains("Opening connection to rockyftp.cr.usgs.gov"));

        // A file that does not open as a zip is no cache: it is fetched again.
        Files.write(zip.toPath(), "not a zip".getBytes());
        // Cleared so the check below sees only this fetch's messages.
        messages.clear();
        fetch(dir, "n38w122", UsgsDemCacheOptions.DOWNLOAD_IF_DOES_NOT_EXIST);
        assertArrayEquals(served, Files.readAllBytes(zip.toPath()));
        // No cache notice appears, since the broken file was fetched again.
        assertFalse(messages.contains("Returning Cache File: n38w122.zip"));
    }

    @Test
    public void missingTileRefusedTransferAndRefusedLoginThrow() throws Exception {
        File dir = fresh("failed");
        UsgsDemCacheOptions always = UsgsDemCacheOptions.ALWAYS_DOWNLOAD;
        // A tile the server lacks gives FileNotFoundException naming its server path.
        String missing = assertThrows(FileNotFoundException.class, () -> fetch(dir, "n41w101", always)).getMessage();
        assertTrue(missing, missing.contains("The file was not found on the server: /vdelivery/Datasets/Staged/NED/1/GridFloat/n41w101.zip"));
        // For a tile named refused the server answers 550, which becomes the IOException message.
        assertEquals("FTP: 550 Transfer refused", assertThrows(IOException.class, () -> fetch(dir, "refused", always)).getMessage().trim());
        // This property makes the server refuse the login with 530. It is cleared in finally so
        // later fetches can log in.
        System.setProperty("standin.ftp.refuseLogin", "true");
        try {
            assertEquals("FTP: 530 Login refused", assertThrows(IOException.class, () -> fetch(dir, "n38w122", always)).getMessage().trim());
        } finally {
            System.clearProperty("standin.ftp.refuseLogin");
        }
        // None of the three failures leaves a file in the folder.
        assertEquals(0, dir.list().length);
    }
}
