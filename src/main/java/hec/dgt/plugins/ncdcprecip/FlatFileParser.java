/*
 * Parses a fixed-width text table into one map per data row, keyed by column name. The lengths of
 * the space-separated tokens on the second line give each column's width. Their running offsets
 * locate the names in the first line, and the same offsets slice each data row. Reading stops at
 * end of input or at the first line with no non-whitespace character; a null reader yields null.
 */
package hec.dgt.plugins.ncdcprecip;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FlatFileParser {

    private static final String SPLIT_REGEX = " ";

    public static List<Map<String, String>> parse(BufferedReader reader) throws IOException {
        List<Map<String, String>> retval = null;
        if (reader != null) {
            retval = new ArrayList<>();

            String header = reader.readLine();
            // Input with fewer than two lines leaves header or lengthBar null, and the calls below
            // then throw NullPointerException.
            String lengthBar = reader.readLine();

            // Example: bars "---- --" gives lengths [4,2] and starts [0,5,8], and with header
            // "NAME ID" the names are "NAME" and "ID". Two adjacent spaces produce an empty token,
            // which is a zero-width column.
            String[] bars = lengthBar.split(SPLIT_REGEX);
            int[] starts = new int[bars.length + 1];
            int[] lengths = new int[bars.length];
            String[] names = new String[bars.length];
            starts[0] = 0;
            final int headerLength = header.length();
            for (int i = 0; i < bars.length; i++) {
                lengths[i] = bars[i].length();
                
                // Build up as we go, separated by a space
                starts[i + 1] = starts[i] + lengths[i] + 1;
                int end = starts[i] + lengths[i];
                if (end > headerLength) {
                    end = headerLength;
                }
                names[i] = header.substring(starts[i], end).trim();
            }

            String line = reader.readLine();
            // Only column names are trimmed; values keep their padding.
            while (line != null && line.matches("(\\s+)?([\\S]).*")) {
                Map<String, String> entry = parseLine(line, names, starts, lengths);
                retval.add(entry);
                line = reader.readLine();
            }
        }
        return retval;
    }

    private static Map<String, String> parseLine(String line, String[] names, int[] starts, int[] lengths) {
        Map<String, String> retval = null;
        if (line != null && !line.isEmpty()) {
            retval = new HashMap<>();
            for (int i = 0; i < names.length; i++) {
                String valString = "";
                final int lineLength = line.length();

                // Check if it exists in this line
                if (starts[i] < lineLength) {
                    int end = starts[i] + lengths[i];
                    if (end > lineLength) {
                        end = lineLength;
                    }
                    valString = line.substring(starts[i], end);
                }
                // Duplicate column names share one key, so the later column's value wins.
                retval.put(names[i], valString);
            }
        }
        return retval;
    }
}
