package standin;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JDialog;

/** Opens modal dialogs from a thread of their own, finds their parts and presses their buttons. */
public final class Dialogs {

    private Dialogs() {
    }

    public interface Answer {
        void accept(JDialog dialog) throws Exception;
    }

    /** Runs job on its own thread and hands each dialog it shows to answer, until the job ends. */
    public static <T> T run(Callable<T> job, Answer answer) throws Exception {
        FutureTask<T> task = new FutureTask<>(job);
        new Thread(task).start();
        for (long end = System.currentTimeMillis() + 60000; !task.isDone() && System.currentTimeMillis() < end; Thread.sleep(50)) {
            for (Window window : Window.getWindows()) {
                if (window instanceof JDialog && window.isShowing()) {
                    answer.accept((JDialog) window);
                }
            }
        }
        return task.get(1, TimeUnit.SECONDS);
    }

    public static <C> List<C> find(Container root, Class<C> type) {
        List<C> found = new ArrayList<>();
        for (Component child : root.getComponents()) {
            if (type.isInstance(child)) {
                found.add(type.cast(child));
            }
            if (child instanceof Container) {
                found.addAll(find((Container) child, type));
            }
        }
        return found;
    }

    /** Runs the opener on a thread of its own and waits for the showing window of the type. */
    public static <T extends Window> T open(Class<T> type, Runnable opener) throws InterruptedException {
        new Thread(opener).start();
        for (int i = 0; i < 200; i++) {
            for (Window window : Window.getWindows()) {
                if (type.isInstance(window) && window.isShowing()) {
                    return type.cast(window);
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no " + type.getSimpleName() + " showed");
    }

    /** Presses the button showing this text, on the event thread. */
    public static void press(Container root, String text) throws Exception {
        for (AbstractButton button : find(root, AbstractButton.class)) {
            if (text.equals(button.getText())) {
                EventQueue.invokeAndWait(button::doClick);
                return;
            }
        }
        throw new AssertionError("no button " + text);
    }
}
