/*
 * Stand-in for the GeoTools GML parser (no registry serves GeoTools here): called members only.
 */
package org.geotools.xml;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class Parser {

    private final Configuration configuration;

    public Parser(Configuration configuration) {
        this.configuration = configuration;
    }

    public Object parse(InputStream in) throws IOException, SAXException, ParserConfigurationException {
        throw new UnsupportedOperationException("GML parsing: issue 4");
    }
}
