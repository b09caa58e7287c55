/*
 * Stand-in for the GeoTools WMS client (no registry serves GeoTools here): called members only.
 */
package org.geotools.data.wms;

import java.io.IOException;
import java.net.URL;

import org.geotools.data.ows.Layer;
import org.geotools.data.ows.OperationType;
import org.geotools.data.ows.Service;
import org.geotools.data.wms.request.GetMapRequest;
import org.geotools.ows.ServiceException;

import java.util.List;

public class WebMapServer {

    public WebMapServer(URL serverURL) throws ServiceException, IOException {
        throw new UnsupportedOperationException("WMS client: issue 6");
    }

    public Capabilities getCapabilities() {
        throw new UnsupportedOperationException("WMS client: issue 6");
    }

    public GetMapRequest createGetMapRequest() {
        throw new UnsupportedOperationException("WMS client: issue 6");
    }

    /** What GetCapabilities told of the server. */
    public interface Capabilities {

        Request getRequest();

        List<Layer> getLayerList();

        Service getService();
    }

    /** The server's operations. */
    public interface Request {

        OperationType getGetMap();
    }
}
