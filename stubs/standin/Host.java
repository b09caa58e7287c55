/*
 * Stand-in for the host program that loads the data-gathering plug-ins (the host is not part of
 * this project). It loads a plug-in class by name as the host would and then:
 *   list [class ...]                       prints each plug-in's name, description and actions
 *   action <class> <action name>           runs one of the plug-in's actions (an option dialog)
 *   download <class> <shape> <crs> <dir>   calls download, runs the returned tasks in order and
 *                                          prints each file; <shape> and <crs> are WKT, or @file
 * A plug-in whose getActions() or getIcon() throws or returns null has none.
 */
package standin;

import hec.dgt.api.DataGatheringPlugin;
import hec.dgt.api.ProgressPublisher;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.Action;
import javax.swing.Icon;

public final class Host {

    /** The plug-ins this project offers. */
    public static final List<String> PLUGINS = Arrays.asList(
            "hec.dgt.plugins.nass.NassPlugin",
            "hec.dgt.plugins.usdasoils.UsdaSoilsPlugin",
            "hec.dgt.plugins.hucs.HucToShpPlugin",
            "hec.dgt.plugins.noaaprecip.NoaaPrecipPlugin",
            "hec.dgt.plugins.aerial.AerialPhotosPlugin",
            "hec.dgt.plugins.usgsdem.UsgsDemDataGatheringPlugin",
            "hec.dgt.plugins.usgsdss.UsgsDssPlugin",
            "hec.dgt.plugins.ncdcprecip.NCDCPrecipPlugin",
            "hec.dgt.plugins.demdownload.DemPlugin");

    private final PrintStream out;

    public Host(PrintStream out) {
        this.out = out;
    }

    public static DataGatheringPlugin load(String className) throws ReflectiveOperationException {
        return (DataGatheringPlugin) Class.forName(className).getDeclaredConstructor().newInstance();
    }

    public static Action[] actions(DataGatheringPlugin plugin) {
        try {
            Action[] actions = plugin.getActions();
            return actions != null ? actions : new Action[0];
        } catch (RuntimeException ex) {
            return new Action[0];
        }
    }

    public static Icon icon(DataGatheringPlugin plugin) {
        try {
            return plugin.getIcon();
        } catch (RuntimeException ex) {
            return null;
        }
    }

    public void list(String className) throws ReflectiveOperationException {
        DataGatheringPlugin plugin = load(className);
        out.println(className);
        out.println("  name: " + plugin.getName());
        out.println("  description: " + plugin.getDescription());
        out.println("  icon: " + (icon(plugin) != null ? "yes" : "none"));
        for (Action action : actions(plugin)) {
            out.println("  action: " + action.getValue(Action.NAME));
        }
    }

    /** Runs the named action; false when the plug-in has no such action. */
    public boolean runAction(String className, String actionName) throws ReflectiveOperationException {
        DataGatheringPlugin plugin = load(className);
        for (Action action : actions(plugin)) {
            if (actionName.equals(action.getValue(Action.NAME))) {
                action.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, actionName));
                return true;
            }
        }
        out.println("No action '" + actionName + "' in " + className);
        return false;
    }

    /** Calls download and runs the tasks in order; returns the files they gave. */
    public List<File> download(DataGatheringPlugin plugin, String shape, String crsWkt, File dir) throws Exception {
        ProgressPublisher progress = new ProgressPublisher() {
            @Override
            public void setProgress(int progress) {
                out.println("progress: " + progress);
            }

            @Override
            public void addProgressMessage(String message) {
                out.println("message: " + message);
            }
        };
        dir.mkdirs();
        List<File> files = new ArrayList<>();
        List<Callable<File>> tasks = plugin.download(progress, shape, crsWkt, dir);
        if (tasks == null) {
            out.println("no tasks (null)");
            return files;
        }
        out.println("tasks: " + tasks.size());
        for (Callable<File> task : tasks) {
            File file = task.call();
            out.println("file: " + file);
            files.add(file);
        }
        return files;
    }

    private static String text(String arg) throws IOException {
        return arg.startsWith("@") ? new String(Files.readAllBytes(Paths.get(arg.substring(1))), StandardCharsets.UTF_8) : arg;
    }

    public static void main(String[] args) throws Exception {
        Host host = new Host(System.out);
        String command = args.length > 0 ? args[0] : "list";
        switch (command) {
            case "list":
                for (String className : args.length > 1 ? Arrays.asList(args).subList(1, args.length) : PLUGINS) {
                    host.list(className);
                }
                break;
            case "action":
                host.runAction(args[1], args[2]);
                break;
            case "download":
                host.download(load(args[1]), text(args[2]), text(args[3]), new File(args[4]));
                break;
            default:
                System.err.println("usage: Host list [class ...] | action <class> <name> | download <class> <shape> <crs> <dir>");
                System.exit(2);
        }
        // A dialog leaves the window toolkit running: end the run here.
        System.exit(0);
    }
}
