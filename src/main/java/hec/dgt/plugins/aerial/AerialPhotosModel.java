/*
 * Declares a settings model: server, style, layer and format are chosen by index and read back as
 * strings, alongside request width and height, saving and filling a view.
 */
package hec.dgt.plugins.aerial;

public interface AerialPhotosModel
{

	int getRequestWidth();
	int getRequestHeight();
	void setSelectedServer(int selectedIndex);
	void setSelectedStyle(int selectedIndex);
	void setSelectedLayer(int selectedIndex);
	void setSelectedFormat(int selectedIndex);
	void setRequestWidth(int requestWidth);
	void setRequestHeight(int requestHeight);
	void save();
	void initializeView(AerialPhotosView view);
	String getSelectedServer();
	String getSelectedFormat();
	String getSelectedLayer();
	String getSelectedStyle();

}
