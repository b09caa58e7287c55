/*
 * Holds the DEM download choices as strings that a view sets and reads back, with load, save and a
 * validity check, and is handed its view through initializeView or setView.
 */
package hec.dgt.plugins.demdownload;

public interface DemModel {

    void initializeView(DemView view);

    void setView(DemView view);

    void load();

    void save();

    void setSize(String size);

    void setComp(String comp);

    void setMeta(String meta);

    void setResult(String result);

    void setSource(String source);

    String getSource();

    String getResult();

    String getMeta();

    String getComp();

    String getSize();

    boolean isValid();
}
