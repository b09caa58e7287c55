/*
 * Stand-in for GeoTools' shapefile writing (no registry serves GeoTools here): writes features as
 * a shapefile, its .shp and .shx (point, multipoint, line and polygon shapes), .dbf (the
 * attributes other than the geometry) and .prj (the CRS as WKT 1, through Apache SIS).
 */
package org.geotools.data.shapefile;

import com.vividsolutions.jts.algorithm.CGAlgorithms;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.MultiPoint;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.geom.Polygon;
import com.vividsolutions.jts.geom.Polygonal;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.apache.sis.io.wkt.Convention;
import org.apache.sis.io.wkt.WKTFormat;
import org.opengis.feature.simple.SimpleFeature;
import org.opengis.feature.simple.SimpleFeatureType;
import org.opengis.feature.type.AttributeDescriptor;
import org.opengis.feature.type.GeometryDescriptor;
import org.opengis.referencing.crs.CoordinateReferenceSystem;

public final class ShapefileWriter {

    private static final int NULL = 0;
    private static final int POINT = 1;
    private static final int POLYLINE = 3;
    private static final int POLYGON = 5;
    private static final int MULTIPOINT = 8;

    private ShapefileWriter() {
    }

    /** Writes the features beside shp (same base name); the .prj only when a CRS is given. */
    public static void write(File shp, SimpleFeatureType type, List<SimpleFeature> features,
            CoordinateReferenceSystem crs) throws IOException {
        String base = shp.getPath().replaceFirst("\\.[sS][hH][pP]$", "");
        GeometryDescriptor geometryDescriptor = type.getGeometryDescriptor();
        List<Geometry> geometries = new ArrayList<>();
        for (SimpleFeature feature : features) {
            geometries.add(geometryDescriptor == null ? null : (Geometry) feature.getAttribute(geometryDescriptor.getLocalName()));
        }
        writeShapes(base, shapeType(geometries), geometries);
        writeDbf(base + ".dbf", type, geometryDescriptor, features);
        if (crs != null) {
            WKTFormat format = new WKTFormat(null, null);
            format.setConvention(Convention.WKT1_IGNORE_AXES);
            format.setIndentation(WKTFormat.SINGLE_LINE);
            Files.write(new File(base + ".prj").toPath(), format.format(crs).getBytes(StandardCharsets.ISO_8859_1));
        }
    }

    /**
     * The shape type comes from the first non-null geometry in the list, where GeoTools' shapefile
     * store takes it from the schema's geometry binding.
     */
    private static int shapeType(List<Geometry> geometries) {
        for (Geometry g : geometries) {
            if (g instanceof Point) {
                return POINT;
            } else if (g instanceof MultiPoint) {
                return MULTIPOINT;
            } else if (g instanceof Polygonal) {
                return POLYGON;
            } else if (g != null) {
                return POLYLINE;
            }
        }
        return NULL;
    }

    private static void writeShapes(String base, int shapeType, List<Geometry> geometries) throws IOException {
        List<byte[]> records = new ArrayList<>();
        Envelope all = new Envelope();
        for (Geometry g : geometries) {
            records.add(content(shapeType, g));
            if (g != null) {
                all.expandToInclude(g.getEnvelopeInternal());
            }
        }
        int shpLength = 100 + records.stream().mapToInt(r -> 8 + r.length).sum();
        ByteBuffer shp = header(shpLength, shapeType, all);
        ByteBuffer shx = header(100 + 8 * records.size(), shapeType, all);
        int offset = 100;
        for (int i = 0; i < records.size(); i++) {
            byte[] record = records.get(i);
            shp.order(ByteOrder.BIG_ENDIAN).putInt(i + 1).putInt(record.length / 2).put(record);
            shx.order(ByteOrder.BIG_ENDIAN).putInt(offset / 2).putInt(record.length / 2);
            offset += 8 + record.length;
        }
        Files.write(new File(base + ".shp").toPath(), shp.array());
        Files.write(new File(base + ".shx").toPath(), shx.array());
    }

    private static ByteBuffer header(int length, int shapeType, Envelope box) {
        ByteBuffer b = ByteBuffer.allocate(length).order(ByteOrder.BIG_ENDIAN);
        b.putInt(9994).position(24);
        b.putInt(length / 2);
        b.order(ByteOrder.LITTLE_ENDIAN).putInt(1000).putInt(shapeType);
        boolean empty = box.isNull();
        b.putDouble(empty ? 0 : box.getMinX()).putDouble(empty ? 0 : box.getMinY());
        b.putDouble(empty ? 0 : box.getMaxX()).putDouble(empty ? 0 : box.getMaxY());
        b.position(100);
        return b;
    }

    /** One record's content: its shape type and coordinates; a null shape for no geometry. */
    private static byte[] content(int shapeType, Geometry g) {
        if (g == null || g.isEmpty()) {
            return ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(NULL).array();
        }
        if (shapeType == POINT) {
            Coordinate c = g.getCoordinate();
            return ByteBuffer.allocate(20).order(ByteOrder.LITTLE_ENDIAN).putInt(POINT).putDouble(c.x).putDouble(c.y).array();
        }
        List<Coordinate[]> parts = new ArrayList<>();
        if (shapeType == POLYGON) {
            for (int i = 0; i < g.getNumGeometries(); i++) {
                Polygon p = (Polygon) g.getGeometryN(i);
                // Outer rings run clockwise, holes counter-clockwise.
                parts.add(oriented(p.getExteriorRing().getCoordinates(), false));
                for (int h = 0; h < p.getNumInteriorRing(); h++) {
                    parts.add(oriented(p.getInteriorRingN(h).getCoordinates(), true));
                }
            }
        } else if (shapeType == POLYLINE) {
            for (int i = 0; i < g.getNumGeometries(); i++) {
                parts.add(((LineString) g.getGeometryN(i)).getCoordinates());
            }
        }
        Coordinate[] points = shapeType == MULTIPOINT ? g.getCoordinates()
                : parts.stream().flatMap(Arrays::stream).toArray(Coordinate[]::new);
        int partsSize = shapeType == MULTIPOINT ? 0 : 4 + 4 * parts.size();
        ByteBuffer b = ByteBuffer.allocate(4 + 32 + partsSize + 4 + 16 * points.length).order(ByteOrder.LITTLE_ENDIAN);
        Envelope box = g.getEnvelopeInternal();
        b.putInt(shapeType).putDouble(box.getMinX()).putDouble(box.getMinY()).putDouble(box.getMaxX()).putDouble(box.getMaxY());
        if (shapeType != MULTIPOINT) {
            b.putInt(parts.size());
        }
        b.putInt(points.length);
        int start = 0;
        for (Coordinate[] part : shapeType == MULTIPOINT ? new ArrayList<Coordinate[]>() : parts) {
            b.putInt(start);
            start += part.length;
        }
        for (Coordinate c : points) {
            b.putDouble(c.x).putDouble(c.y);
        }
        return b.array();
    }

    private static Coordinate[] oriented(Coordinate[] ring, boolean counterClockwise) {
        Coordinate[] copy = ring.clone();
        if (CGAlgorithms.isCCW(copy) != counterClockwise) {
            List<Coordinate> list = Arrays.asList(copy);
            java.util.Collections.reverse(list);
        }
        return copy;
    }

    private static void writeDbf(String path, SimpleFeatureType type, GeometryDescriptor geometry,
            List<SimpleFeature> features) throws IOException {
        List<AttributeDescriptor> fields = new ArrayList<>();
        for (AttributeDescriptor d : type.getAttributeDescriptors()) {
            if (geometry == null || !d.getLocalName().equals(geometry.getLocalName())) {
                fields.add(d);
            }
        }
        char[] kinds = new char[fields.size()];
        int[] widths = new int[fields.size()];
        int[] decimals = new int[fields.size()];
        for (int f = 0; f < fields.size(); f++) {
            Class<?> binding = fields.get(f).getType().getBinding();
            if (binding == Integer.class || binding == Long.class || binding == Short.class) {
                kinds[f] = 'N';
                widths[f] = 18;
            } else if (binding == Double.class || binding == Float.class) {
                kinds[f] = 'N';
                widths[f] = 24;
                decimals[f] = 10;
            } else if (binding == Date.class) {
                kinds[f] = 'D';
                widths[f] = 8;
            } else if (binding == Boolean.class) {
                kinds[f] = 'L';
                widths[f] = 1;
            } else {
                kinds[f] = 'C';
                widths[f] = 1;
                for (SimpleFeature feature : features) {
                    widths[f] = Math.max(widths[f], Math.min(254, text(feature.getAttribute(fields.get(f).getLocalName())).length()));
                }
            }
        }
        int headerLength = 32 + 32 * fields.size() + 1;
        int recordLength = 1 + Arrays.stream(widths).sum();
        ByteBuffer b = ByteBuffer.allocate(headerLength + recordLength * features.size() + 1).order(ByteOrder.LITTLE_ENDIAN);
        String today = new SimpleDateFormat("yyMMdd").format(new Date());
        b.put((byte) 3).put((byte) (Integer.parseInt(today.substring(0, 2)) + 100))
                .put((byte) Integer.parseInt(today.substring(2, 4))).put((byte) Integer.parseInt(today.substring(4, 6)));
        b.putInt(features.size()).putShort((short) headerLength).putShort((short) recordLength);
        b.position(32);
        for (int f = 0; f < fields.size(); f++) {
            byte[] name = Arrays.copyOf(fields.get(f).getLocalName().getBytes(StandardCharsets.ISO_8859_1), 11);
            name[10] = 0;
            b.put(name).put((byte) kinds[f]).putInt(0).put((byte) widths[f]).put((byte) decimals[f]).put(new byte[14]);
        }
        b.put((byte) 0x0D);
        for (SimpleFeature feature : features) {
            b.put((byte) ' ');
            for (int f = 0; f < fields.size(); f++) {
                Object value = feature.getAttribute(fields.get(f).getLocalName());
                String text;
                if (value == null) {
                    text = "";
                } else if (kinds[f] == 'N' && decimals[f] > 0) {
                    text = String.format(java.util.Locale.ROOT, "%." + decimals[f] + "f", ((Number) value).doubleValue());
                } else if (kinds[f] == 'D') {
                    text = new SimpleDateFormat("yyyyMMdd").format((Date) value);
                } else if (kinds[f] == 'L') {
                    text = Boolean.TRUE.equals(value) ? "T" : "F";
                } else {
                    text = text(value);
                }
                b.put(cell(text, widths[f], kinds[f] == 'N'));
            }
        }
        b.put((byte) 0x1A);
        Files.write(new File(path).toPath(), b.array());
    }

    private static String text(Object value) {
        return value == null ? "" : value.toString();
    }

    /** Numbers right-aligned, text left-aligned, cut to the width. */
    private static byte[] cell(String text, int width, boolean right) {
        byte[] bytes = text.getBytes(StandardCharsets.ISO_8859_1);
        byte[] cell = new byte[width];
        Arrays.fill(cell, (byte) ' ');
        int n = Math.min(width, bytes.length);
        System.arraycopy(bytes, 0, cell, right ? width - n : 0, n);
        return cell;
    }
}
