/*
 * Stand-in for the host program's plug-in interface (the host is not part of this project).
 */
package hec.dgt.api;

import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.Action;
import javax.swing.Icon;

public interface DataGatheringPlugin {

    String getName();

    String getDescription();

    Icon getIcon();

    Action[] getActions();

    List<Callable<File>> download(ProgressPublisher progress, String boundingShape, String crsWKT, File destDirectory);
}
