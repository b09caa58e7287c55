/*
 * Lists the three tile resolutions that doDownload maps to server folders, each with a display
 * label returned by toString.
 */
package hec.dgt.plugins.usgsdem;

/**
 * USGS DEM resolution options.
 *
 */
public enum UsgsDemResolution  {
    ONE_THIRD_ARC_SECOND("1/3 Arc Sec"),
    ONE_ARC_SECOND("1 Arc Sec"),
    TWO_ARC_SECOND("2 Arc Sec");

    String name;
    UsgsDemResolution(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
