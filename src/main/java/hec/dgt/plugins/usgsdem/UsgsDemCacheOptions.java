package hec.dgt.plugins.usgsdem;

/**
 * Cache options for the USGS DEM Data Downloader.
 */
public enum UsgsDemCacheOptions {
    ALWAYS_DOWNLOAD,
    /**
     * UsgsDemAreaOptions starts with this value.
     */
    DOWNLOAD_IF_DOES_NOT_EXIST;
}
