/*
 * Declares a view that receives lists of selectable values for each option and can be shown.
 */
package hec.dgt.plugins.demdownload;

import java.util.List;

public interface DemView
{
	void setAvailableSource(List<String> sources);

	void setAvailableResult(List<String> results);

	void setAvailableMeta(List<String> metas);

	void setAvailableComp(List<String> comps);

	void setAvailableSize(List<String> sizes);

	/**
	 * The plugin calls this with true after linking the view to its options model.
	 */
	void setVisible(boolean visible);

}
