/*
 * Stand-in for the GeoTools data-store API (no registry serves GeoTools here): called members only.
 */
package org.geotools.data.shapefile;

import com.vividsolutions.jts.algorithm.CGAlgorithms;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.LinearRing;
import com.vividsolutions.jts.geom.MultiLineString;
import com.vividsolutions.jts.geom.MultiPoint;
import com.vividsolutions.jts.geom.MultiPolygon;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.geom.Polygon;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.geotools.data.DataStore;
import org.geotools.data.simple.ListFeatureCollection;
import org.geotools.data.simple.SimpleFeatureSource;
import org.geotools.feature.simple.SimpleFeatureImpl;
import org.geotools.feature.simple.SimpleFeatureTypeImpl;
import org.geotools.feature.type.AttributeDescriptorImpl;
import org.geotools.referencing.CRS;
import org.opengis.feature.simple.SimpleFeature;
import org.opengis.feature.simple.SimpleFeatureType;
import org.opengis.feature.type.AttributeDescriptor;
import org.opengis.filter.Filter;
import org.opengis.referencing.FactoryException;
import org.opengis.referencing.crs.CoordinateReferenceSystem;

/**
 * Reads a shapefile (.shp, .dbf, and .prj when present) as one feature type named after the file,
 * whose geometry attribute "the_geom" comes first, followed by the .dbf fields. Points, multipoints,
 * lines and polygons are read (Z and M values are dropped); lines and polygons as multi-geometries.
 */
public class ShapefileDataStore implements DataStore {

    private static final GeometryFactory GEOMETRY = new GeometryFactory();

    private final File shp;
    private final String typeName;

    public ShapefileDataStore(URL url) throws IOException {
        try {
            shp = new File(url.toURI());
        } catch (URISyntaxException | IllegalArgumentException ex) {
            throw new IOException("Not a shapefile: " + url, ex);
        }
        String name = shp.getName();
        typeName = name.substring(0, name.length() - 4);
    }

    @Override
    public String[] getTypeNames() throws IOException {
        return new String[]{typeName};
    }

    /** The features the filter accepts (all of them for a null filter), read from the files. */
    @Override
    public SimpleFeatureSource getFeatureSource(String name) throws IOException {
        if (!typeName.equals(name)) {
            throw new IOException("No feature type " + name + " in " + shp);
        }
        return this::read;
    }

    /**
     * Empty in this stub, which keeps no files open because each read loads them whole, unlike
     * GeoTools, whose dispose releases the store's shapefile handles.
     */
    @Override
    public void dispose() {
    }

    private ByteBuffer sibling(String extension) throws IOException {
        File file = new File(shp.getParentFile(), typeName + "." + extension);
        if (!file.exists()) {
            file = new File(shp.getParentFile(), typeName + "." + extension.toUpperCase());
        }
        return ByteBuffer.wrap(Files.readAllBytes(file.toPath()));
    }

    private ListFeatureCollection read(Filter filter) throws IOException {
        ByteBuffer shpBytes = sibling("shp");
        ByteBuffer dbf = sibling("dbf");
        List<Field> fields = fields(dbf);
        SimpleFeatureType type = schema(shapeType(shpBytes), fields);
        List<SimpleFeature> features = new ArrayList<>();
        int records = dbf.order(ByteOrder.LITTLE_ENDIAN).getInt(4);
        int recordStart = dbf.getShort(8) & 0xFFFF;
        int recordLength = dbf.getShort(10) & 0xFFFF;
        shpBytes.position(100);
        for (int i = 0; shpBytes.remaining() >= 8; i++) {
            shpBytes.order(ByteOrder.BIG_ENDIAN);
            shpBytes.getInt();
            int end = shpBytes.position() + 4 + 2 * shpBytes.getInt();
            shpBytes.order(ByteOrder.LITTLE_ENDIAN);
            Geometry geometry = geometry(shpBytes);
            shpBytes.position(end);
            int at = recordStart + i * recordLength;
            if (i < records && dbf.get(at) == '*') {
                continue;
            }
            List<Object> values = new ArrayList<>();
            values.add(geometry);
            for (Field field : fields) {
                values.add(i < records ? field.value(dbf, at) : null);
            }
            SimpleFeature feature = new SimpleFeatureImpl(typeName + "." + (i + 1), type, values);
            if (filter == null || filter.evaluate(feature)) {
                features.add(feature);
            }
        }
        return new ListFeatureCollection(type, features);
    }

    private static int shapeType(ByteBuffer shpBytes) {
        return shpBytes.order(ByteOrder.LITTLE_ENDIAN).getInt(32) % 10;
    }

    private SimpleFeatureType schema(int shapeType, List<Field> fields) throws IOException {
        Class<?> binding = shapeType == 1 ? Point.class : shapeType == 3 ? MultiLineString.class
                : shapeType == 5 ? MultiPolygon.class : shapeType == 8 ? MultiPoint.class : Geometry.class;
        List<AttributeDescriptor> descriptors = new ArrayList<>();
        descriptors.add(new AttributeDescriptorImpl("the_geom", binding, true, crs()));
        for (Field field : fields) {
            descriptors.add(new AttributeDescriptorImpl(field.name, field.binding(), true, null));
        }
        return new SimpleFeatureTypeImpl(typeName, descriptors, "the_geom");
    }

    /** The .prj's system, or null when there is none or it does not parse. */
    private CoordinateReferenceSystem crs() throws IOException {
        File prj = new File(shp.getParentFile(), typeName + ".prj");
        if (!prj.exists()) {
            return null;
        }
        try {
            return CRS.parseWKT(new String(Files.readAllBytes(prj.toPath()), StandardCharsets.ISO_8859_1).trim());
        } catch (FactoryException ex) {
            return null;
        }
    }

    /** One shape record's content, from its shape type on; null for a null shape. */
    private static Geometry geometry(ByteBuffer b) {
        // Z and M variants fold onto their base type here (13 % 10 is 3, a polyline), so their
        // trailing Z and M values are never read, unlike GeoTools, which keeps Z as each
        // coordinate's z.
        int type = b.getInt() % 10;
        if (type == 1) {
            return GEOMETRY.createPoint(new Coordinate(b.getDouble(), b.getDouble()));
        }
        if (type != 3 && type != 5 && type != 8) {
            return null;
        }
        b.position(b.position() + 32);
        int parts = type == 8 ? 1 : b.getInt();
        int points = b.getInt();
        int[] starts = new int[parts + 1];
        for (int i = 0; i < parts && type != 8; i++) {
            starts[i] = b.getInt();
        }
        starts[parts] = points;
        Coordinate[] all = new Coordinate[points];
        for (int i = 0; i < points; i++) {
            all[i] = new Coordinate(b.getDouble(), b.getDouble());
        }
        if (type == 8) {
            return GEOMETRY.createMultiPoint(all);
        }
        List<Coordinate[]> rings = new ArrayList<>();
        for (int i = 0; i < parts; i++) {
            Coordinate[] ring = new Coordinate[starts[i + 1] - starts[i]];
            System.arraycopy(all, starts[i], ring, 0, ring.length);
            rings.add(ring);
        }
        if (type == 3) {
            LineString[] lines = new LineString[parts];
            for (int i = 0; i < parts; i++) {
                lines[i] = GEOMETRY.createLineString(rings.get(i));
            }
            return GEOMETRY.createMultiLineString(lines);
        }
        return polygons(rings);
    }

    /** Clockwise rings are shells; each counter-clockwise ring is a hole of the shell holding it. */
    private static MultiPolygon polygons(List<Coordinate[]> rings) {
        List<LinearRing> shells = new ArrayList<>();
        List<List<LinearRing>> holes = new ArrayList<>();
        List<LinearRing> loose = new ArrayList<>();
        for (Coordinate[] ring : rings) {
            LinearRing linearRing = GEOMETRY.createLinearRing(ring);
            if (CGAlgorithms.isCCW(ring)) {
                loose.add(linearRing);
            } else {
                shells.add(linearRing);
                holes.add(new ArrayList<>());
            }
        }
        for (LinearRing hole : loose) {
            int owner = -1;
            for (int i = 0; i < shells.size() && owner < 0; i++) {
                if (GEOMETRY.createPolygon(shells.get(i), null).contains(hole.getInteriorPoint())) {
                    owner = i;
                }
            }
            if (owner < 0) {
                shells.add(hole);
                holes.add(new ArrayList<>());
            } else {
                holes.get(owner).add(hole);
            }
        }
        Polygon[] polygons = new Polygon[shells.size()];
        for (int i = 0; i < polygons.length; i++) {
            polygons[i] = GEOMETRY.createPolygon(shells.get(i), holes.get(i).toArray(new LinearRing[0]));
        }
        return GEOMETRY.createMultiPolygon(polygons);
    }

    private static List<Field> fields(ByteBuffer dbf) {
        dbf.order(ByteOrder.LITTLE_ENDIAN);
        List<Field> fields = new ArrayList<>();
        int offset = 1;
        for (int at = 32; dbf.get(at) != 0x0D; at += 32) {
            byte[] name = new byte[11];
            dbf.get(at, name);
            int end = 0;
            while (end < 11 && name[end] != 0) {
                end++;
            }
            Field field = new Field(new String(name, 0, end, StandardCharsets.ISO_8859_1).trim(),
                    (char) dbf.get(at + 11), dbf.get(at + 16) & 0xFF, dbf.get(at + 17), offset);
            offset += field.length;
            fields.add(field);
        }
        return fields;
    }

    /** A .dbf column: C text, N/F numbers, L logical, D date (yyyyMMdd). */
    private static final class Field {
        final String name;
        final char kind;
        final int length;
        final int decimals;
        final int offset;

        Field(String name, char kind, int length, int decimals, int offset) {
            this.name = name;
            this.kind = kind;
            this.length = length;
            this.decimals = decimals;
            this.offset = offset;
        }

        Class<?> binding() {
            switch (kind) {
                case 'N':
                case 'F':
                    return decimals > 0 ? Double.class : length < 10 ? Integer.class : Long.class;
                case 'L':
                    return Boolean.class;
                case 'D':
                    return java.util.Date.class;
                default:
                    return String.class;
            }
        }

        Object value(ByteBuffer dbf, int record) {
            byte[] bytes = new byte[length];
            dbf.get(record + offset, bytes);
            String text = new String(bytes, StandardCharsets.ISO_8859_1).trim();
            Class<?> binding = binding();
            if (binding == String.class) {
                return text;
            }
            try {
                if (binding == Integer.class) {
                    return Integer.valueOf(text);
                } else if (binding == Long.class) {
                    return Long.valueOf(text);
                } else if (binding == Double.class) {
                    return Double.valueOf(text);
                } else if (binding == Boolean.class) {
                    return text.isEmpty() || "?".equals(text) ? null : "TtYy".indexOf(text.charAt(0)) >= 0;
                }
                return new SimpleDateFormat("yyyyMMdd").parse(text);
            } catch (NumberFormatException | ParseException ex) {
                return null;
            }
        }
    }
}
