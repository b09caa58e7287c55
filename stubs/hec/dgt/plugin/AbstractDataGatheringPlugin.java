/*
 * Stand-in for the host program's plug-in base class.
 */
package hec.dgt.plugin;

import hec.dgt.api.DataGatheringPlugin;

import javax.swing.Icon;

public abstract class AbstractDataGatheringPlugin implements DataGatheringPlugin {

    @Override
    public String getDescription() {
        return getName();
    }

    @Override
    public Icon getIcon() {
        return null;
    }

    public Object getOptions() {
        return null;
    }
}
