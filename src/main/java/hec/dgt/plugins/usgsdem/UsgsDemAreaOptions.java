/*
 * Mutable holder for the tile resolution and cache choice that the area downloader passes to each
 * tile task; left untouched, it means one arc second tiles downloaded only when missing.
 */
package hec.dgt.plugins.usgsdem;

public class UsgsDemAreaOptions {
    private UsgsDemResolution mResolution = UsgsDemResolution.ONE_ARC_SECOND;
    private UsgsDemCacheOptions mCacheOptions = UsgsDemCacheOptions.DOWNLOAD_IF_DOES_NOT_EXIST;
    
    public UsgsDemResolution getResolution() {
        return mResolution;
    }
    
    public void setResolution(UsgsDemResolution resolution) {
        mResolution = resolution;
    }

    public UsgsDemCacheOptions getCacheOptions() {
        return mCacheOptions;
    }

    public void setCacheOptions(UsgsDemCacheOptions cacheOptions) {
        this.mCacheOptions = cacheOptions;
    }

}
