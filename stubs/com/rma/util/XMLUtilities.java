/*
 * Stand-in for the maker's XML helper: reads a JDOM document.
 */
package com.rma.util;

import java.io.IOException;
import java.io.Reader;

import org.jdom.Document;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

public final class XMLUtilities {

    private XMLUtilities() {
    }

    /** The parsed document, or null when the text is not XML. */
    public static Document loadDocument(Reader reader) {
        try {
            return new SAXBuilder().build(reader);
        } catch (JDOMException | IOException ex) {
            return null;
        }
    }
}
