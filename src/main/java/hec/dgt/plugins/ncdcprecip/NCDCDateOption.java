/*
 * A date selection that adds its own request parameters and reports whether it is usable.
 */
package hec.dgt.plugins.ncdcprecip;

import java.util.List;

import org.apache.commons.httpclient.NameValuePair;

public interface NCDCDateOption {
    void addDateParameters(List<NameValuePair> data);
    
    boolean isValid();
}
