/*
 * Lets a caller show or hide an aerial-photos view and fill its server, image-format, layer and
 * style choices and its width and height.
 */
package hec.dgt.plugins.aerial;

import java.util.List;

public interface AerialPhotosView {

    void setVisible(boolean visible);

    void setAvailableServers(List<String> servers);

    void setAvailableImageFormats(List<String> formats);

    void setAvailableLayers(List<String> layers);

    void setAvailableLayerStyles(List<String> styles);

    void setWidth(int width);

    void setHeight(int height);
}
