/*
 * Stand-in for the GeoTools feature collections (no registry serves GeoTools here): called members only.
 */
package org.geotools.data.simple;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.opengis.feature.simple.SimpleFeature;
import org.opengis.feature.simple.SimpleFeatureType;

/** Features in a list; without a given schema, the schema is that of the first feature. */
public class ListFeatureCollection implements SimpleFeatureCollection {

    private final SimpleFeatureType schema;
    private final List<SimpleFeature> list;

    public ListFeatureCollection(SimpleFeatureType schema, List<SimpleFeature> list) {
        this.schema = schema;
        this.list = list;
    }

    @Override
    public SimpleFeatureType getSchema() {
        if (schema == null && !list.isEmpty()) {
            return list.get(0).getFeatureType();
        }
        return schema;
    }

    @Override
    public boolean add(SimpleFeature feature) {
        return list.add(feature);
    }

    @Override
    public Iterator<SimpleFeature> iterator() {
        // Iterates a copy of the list taken at the time of the call, so features added later are
        // not seen and adding while iterating raises no error, unlike GeoTools, whose iterator
        // walks the backing list itself.
        return new ArrayList<>(list).iterator();
    }

    @Override
    public void close(Iterator<SimpleFeature> iterator) {
    }

    @Override
    public int size() {
        return list.size();
    }

    @Override
    public SimpleFeatureIterator features() {
        Iterator<SimpleFeature> it = iterator();
        return new SimpleFeatureIterator() {
            @Override
            public boolean hasNext() {
                return it.hasNext();
            }

            @Override
            public SimpleFeature next() {
                return it.next();
            }

            @Override
            public void close() {
            }
        };
    }
}
