/*
 * Stand-in for the host program's progress interface, handed in by the host.
 */
package hec.dgt.api;

public interface ProgressPublisher {

    void setProgress(int progress);

    void addProgressMessage(String message);
}
