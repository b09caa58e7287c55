/*
 * Stand-in for the maker's Insets constants.
 */
package rma.swing;

import java.awt.Insets;

public final class RmaInsets {

    public static final Insets INSETS5505 = new Insets(5, 5, 0, 5);

    private RmaInsets() {
    }

    public static Insets insets(int top, int left, int bottom, int right) {
        return new Insets(top, left, bottom, right);
    }
}
