/*
 * Checks that the NASS plugin, run through Host with a polygon in UTM zone 10N metres, yields one
 * task whose result is null. It also checks that an unparsable WKT polygon makes host.download
 * throw the JTS ParseException.
 */
package hec.dgt.plugins.nass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import com.vividsolutions.jts.io.ParseException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.List;

import org.junit.Test;

import standin.Host;

public class NassDownloadTest {

    /**
     * WKT for WGS 84 / UTM zone 10N, the CRS in which the test polygons give easting and northing
     * in metres.
     */
    static final String UTM_10N = "PROJCS[\"WGS 84 / UTM zone 10N\",GEOGCS[\"WGS 84\",DATUM[\"WGS_1984\","
            + "SPHEROID[\"WGS 84\",6378137,298.257223563]],PRIMEM[\"Greenwich\",0],UNIT[\"degree\",0.0174532925199433]],"
            + "PROJECTION[\"Transverse_Mercator\"],PARAMETER[\"latitude_of_origin\",0],PARAMETER[\"central_meridian\",-123],"
            + "PARAMETER[\"scale_factor\",0.9996],PARAMETER[\"false_easting\",500000],PARAMETER[\"false_northing\",0],"
            + "UNIT[\"metre\",1]]";

    private final Host host = new Host(new PrintStream(new ByteArrayOutputStream()));
    private final File dir = new File("target/nass");

    @Test
    public void oneTaskParsesShapeAndCrsAndGivesNoFile() throws Exception {
        // The ring ends on its first point, as a closed WKT polygon needs.
        List<File> files = host.download(new NassPlugin(), "POLYGON((500000 4200000, 510000 4200000, 510000 4210000, 500000 4200000))", UTM_10N, dir);
        assertEquals(1, files.size());
        assertNull(files.get(0));
    }

    @Test
    public void malformedShapeFailsTheTask() {
        // The text stops inside the ring, so parsing fails and the ParseException reaches the
        // caller.
        assertThrows(ParseException.class, () -> host.download(new NassPlugin(), "POLYGON((1 2", UTM_10N, dir));
    }
}
