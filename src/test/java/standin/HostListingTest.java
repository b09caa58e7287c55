/*
 * Prints each plug-in class in Host.PLUGINS into one UTF-8 buffer and checks the block Host.list
 * writes: the class name, then indented name, description, icon and action lines. It also checks
 * that a plug-in whose getActions and getIcon throw is still listed.
 */
package standin;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class HostListingTest {

    @Test
    public void listsEveryPluginWithItsNameDescriptionAndActions() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Autoflush keeps the buffer holding all printed text before it is read back.
        Host host = new Host(new PrintStream(bytes, true, "UTF-8"));
        for (String className : Host.PLUGINS) {
            host.list(className);
        }
        String out = bytes.toString("UTF-8");
        for (String className : Host.PLUGINS) {
            assertTrue(className, out.contains(className + "\n  name: "));
        }
        assertTrue(out, out.contains("name: NASS Downloader\n  description: NASS Downloader"));
        assertTrue(out, out.contains("name: Aerial Photos\n  description: Downloads an aerial photo"));
        // Only the name is checked for this plug-in, not its description.
        assertTrue(out, out.contains("name: NCDC Precipitation\n"));
        // The Options action must come directly before Open Dss File; other cases reach them as
        // getActions()[0] and [1].
        assertTrue(out, out.contains("action: Options\n  action: Open Dss File"));
        // getActions and getIcon of the soils plug-in throw: the host shows none.
        assertTrue(out, out.contains("name: Soils\n  description: USDA Soils Data\n  icon: none\nhec.dgt.plugins.hucs"));
    }
}
