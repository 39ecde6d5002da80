/*
 * Swing actions for the terminal's popup menu. Each one keeps the terminal it was built with and
 * passes its event to a single terminal method. The constructor sets the menu label and a Ctrl key
 * accelerator.
 */
package org.evmeno.algoidterminal;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.KeyStroke;

public class Actions {

    public static class CopyAction extends AbstractAction {

        private final Terminal terminal;

        public CopyAction(Terminal terminal) {
            super("Copy");
            this.terminal = terminal;
            putValue(SHORT_DESCRIPTION, "Copy the selection");
            putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke("control C"));
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // Copies the current selection text to the system clipboard.
            terminal.copy();
        }
    }

    public static class SelectAllAction extends AbstractAction {

        private final Terminal terminal;

        public SelectAllAction(Terminal terminal) {
            super("Select all");
            this.terminal = terminal;
            putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke("control A"));
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // This only marks the whole grid; the highlight appears on the next repaint.
            terminal.selectAll();
        }
    }
}
