/*
 * Stand-in for the GeoTools GML parser (no registry serves GeoTools here): called members only.
 */
package org.geotools.xml;

public abstract class Configuration {

    private final String namespace;
    private final String schemaLocation;

    protected Configuration(String namespace, String schemaLocation) {
        this.namespace = namespace;
        this.schemaLocation = schemaLocation;
    }

    public String getNamespaceURI() {
        return namespace;
    }

    public String getSchemaLocation() {
        return schemaLocation;
    }
}
