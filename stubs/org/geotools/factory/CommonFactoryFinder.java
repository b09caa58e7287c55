/*
 * Stand-in for the GeoTools/GeoAPI filters (no registry serves them here): called members only;
 * spatial predicates are evaluated by JTS.
 */
package org.geotools.factory;

import org.geotools.filter.FilterFactoryImpl;
import org.opengis.filter.FilterFactory2;

public final class CommonFactoryFinder {

    private CommonFactoryFinder() {
    }

    public static FilterFactory2 getFilterFactory2() {
        return new FilterFactoryImpl();
    }
}
