/*
 * Runs LaunchApplication.main with a fake standard input and a captured standard output, then
 * checks what it prints. The help flags must print the usage text and start no host. The -debug
 * flag must hand the host a plugin path. Any other argument must start the host, which finds the
 * Terminal plugin, shows its panel and prints the answer to each typed call. launch swaps the
 * streams around a single main call, and closeHost puts them back and disposes the windows after
 * every test.
 */
package org.evmeno.algoidterminal;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;

import org.junit.After;
import org.junit.Test;

/**
 * Starts the program as a user does, with standard input and output replaced.
 */
public class LaunchApplicationTest {

    /**
     * Saved when the test instance is built, before any test replaces the streams, so closeHost
     * can put the real ones back.
     */
    private final InputStream stdin = System.in;
    private final PrintStream stdout = System.out;

    @After
    public void closeHost() {
        System.setIn(stdin);
        System.setOut(stdout);
        // Disposed frames are no longer showing, so shownTerminal in a later test skips the panels
        // this test opened.
        for (Frame frame : Frame.getFrames()) {
            frame.dispose();
        }
    }

    private String launch(String input, String... args) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // main reads its typed calls from this input, and launch relies on main returning once the
        // input is used up.
        System.setIn(new ByteArrayInputStream(input.getBytes()));
        // Autoflush pushes each println into out before it is read.
        System.setOut(new PrintStream(out, true));
        LaunchApplication.main(args);
        // Restored at once so assertion messages reach the real console.
        System.setOut(stdout);
        return out.toString();
    }

    /**
     * Depth-first search for the first showing Terminal under the container; returns null when
     * there is none.
     */
    private static Terminal shownTerminal(Container container) {
        for (Component component : container.getComponents()) {
            if (component instanceof Terminal && component.isShowing()) {
                return (Terminal) component;
            }
            Terminal inside = component instanceof Container ? shownTerminal((Container) component) : null;
            if (inside != null) {
                return inside;
            }
        }
        return null;
    }

    @Test
    public void helpPrintsTheTextAndStartsNoHost() {
        for (String flag : new String[]{"-h", "--help"}) {
            String out = launch("", flag);
            assertTrue(out.startsWith("Terminal emulator for the Algoid desktop version\n"));
            // The host prints "host arguments" first, so its absence shows no host was started.
            assertFalse(out.contains("host arguments"));
        }
    }

    @Test
    public void debugHandsTheHostThePluginPath() {
        assertTrue(launch("", "-debug").startsWith("host arguments: -defaultLaf -noBorder -pluginPath /dist\n"));
    }

    @Test
    public void hostFindsThePluginShowsItsPanelAndAnswersTypedCalls() {
        // -other is neither a help flag nor -debug, and the typed call asks the terminal object
        // for its width.
        String out = launch("terminal.getWidth()\n", "-other");
        assertTrue(out.startsWith("host arguments: -defaultLaf -noBorder\n"));
        assertTrue(out.contains("plugin: Terminal 0.0.1 (alpha) by samplecoder, 2013-09-28\n"));
        Terminal terminal = null;
        for (Frame frame : Frame.getFrames()) {
            terminal = terminal != null ? terminal : shownTerminal(frame);
        }
        assertTrue(terminal.getTerminalWidth() > 0);
        // The last line printed must be the answer to the typed call, and it must equal the
        // panel's width in cells.
        assertTrue(out.endsWith("\n" + terminal.getTerminalWidth() + "\n"));
    }
}
