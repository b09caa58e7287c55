/*
 * Stand-in for the GeoTools/GeoAPI feature model (no registry serves it here): called members only.
 */
package org.geotools.feature.simple;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.opengis.feature.simple.SimpleFeature;
import org.opengis.feature.simple.SimpleFeatureType;

public class SimpleFeatureBuilder {

    private static int nextId = 1;

    private final SimpleFeatureType type;
    private Object[] values;
    private int next;

    public SimpleFeatureBuilder(SimpleFeatureType type) {
        this.type = type;
        reset();
    }

    private void reset() {
        values = new Object[type.getAttributeCount()];
        next = 0;
    }

    public void add(Object value) {
        values[next++] = value;
    }

    public void set(String name, Object value) {
        int index = type.indexOf(name);
        if (index < 0) {
            throw new IllegalArgumentException("No attribute " + name + " in " + type.getTypeName());
        }
        // Values are stored as given, with no conversion to the attribute's binding, unlike the
        // GeoTools builder, which converts them.
        values[index] = value;
    }

    public SimpleFeature buildFeature(String id) {
        List<Object> list = new ArrayList<>(Arrays.asList(values));
        reset();
        String fid = id != null ? id : type.getTypeName() + ".fid-" + newId();
        return new SimpleFeatureImpl(fid, type, list);
    }

    private static synchronized int newId() {
        return nextId++;
    }

    /** Copies the feature's values by attribute name into the builder's type. */
    public static SimpleFeature retype(SimpleFeature feature, SimpleFeatureBuilder builder) {
        for (int i = 0; i < builder.type.getAttributeCount(); i++) {
            String name = builder.type.getDescriptor(i).getLocalName();
            builder.set(name, feature.getAttribute(name));
        }
        return builder.buildFeature(feature.getID());
    }
}
