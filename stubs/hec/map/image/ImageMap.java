/*
 * Stand-in for the maker's image-map file: write() records the extent and the image path in the
 * .img file as plain text.
 */
package hec.map.image;

import hec.map.WorldRect;

import java.io.IOException;
import java.io.PrintWriter;

public class ImageMap {

    private final String _imgPath;
    private WorldRect _extent;
    private String _imageFilePath;

    public ImageMap(String imgPath) {
        _imgPath = imgPath;
    }

    public void setExtent(WorldRect extent) {
        _extent = extent;
    }

    public void setImageFilePath(String imageFilePath) {
        _imageFilePath = imageFilePath;
    }

    public void write() throws IOException {
        try (PrintWriter out = new PrintWriter(_imgPath, "UTF-8")) {
            out.println("extent=" + _extent);
            out.println("image=" + _imageFilePath);
        }
    }
}
