/*
 * Stand-in for the GeoTools GML parser (no registry serves GeoTools here): called members only.
 */
package org.geotools.gml3;

import org.geotools.xml.Configuration;

public class ApplicationSchemaConfiguration extends Configuration {

    public ApplicationSchemaConfiguration(String namespace, String schemaLocation) {
        super(namespace, schemaLocation);
    }
}
