/*
 * Stand-in for the maker's file utilities: the members this project calls.
 */
package rma.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public final class RMAIO {

    private RMAIO() {
    }

    /** "dir/n38w122.zip" gives "n38w122". */
    public static String getFileNameNoExtension(String path) {
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /**
     * Copies a class-path resource into the directory under its own file name. A resource that
     * is not on the class path copies nothing and returns false.
     */
    public static boolean copyFileFromResourcesToDirectory(String resource, String directory) throws IOException {
        try (InputStream in = RMAIO.class.getClassLoader().getResourceAsStream(resource)) {
            if (in == null) {
                return false;
            }
            File target = new File(directory, new File(resource).getName());
            Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return true;
        }
    }

    /** The integer in the text, or 0 when it holds none. */
    public static int parseInt(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException | NullPointerException ex) {
            return 0;
        }
    }
}
