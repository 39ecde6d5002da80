/*
 * Builds the plugin in the same order the host uses, takes its script object named terminal, and
 * puts its panel in a window. Tests then drive the panel with script calls, key and mouse events
 * and resizes, and read the text grid back through a select-all selection. showPlugin paints the
 * panel once and cleans the grid before each test, so every test starts blank. The window never
 * takes focus, so keys pressed by a test stay held. Each resize runs on the event thread, followed
 * by an empty task that queues behind the resize event the size change posted.
 */
package org.evmeno.algoidterminal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import fr.cyann.al.ast.declaration.ObjectDeclaration;
import fr.cyann.al.data.MutableVariant;
import fr.cyann.al.visitor.RuntimeContext;
import fr.cyann.algoide.plugin.ApplicationContext;
import fr.cyann.jasi.builder.ASTBuilder;

import java.awt.FontMetrics;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The plugin joined as the host joins it: its panel in a window, painted once, and its
 * "terminal" script object called by method name.
 */
public class TerminalTest {

    private JFrame frame;
    private Terminal terminal;
    private ObjectDeclaration<RuntimeContext> script;
    /**
     * Metrics of the panel's own font, used to turn cells into pixels: the tests take a cell as
     * charWidth(' ') wide and getHeight() tall.
     */
    private FontMetrics metrics;

    @Before
    public void showPlugin() throws Exception {
        PluginImplementation plugin = new PluginImplementation();
        // Same order as the host uses: initialize, then declare the script objects, then take the
        // panel.
        plugin.initialize();
        ASTBuilder builder = new ASTBuilder();
        plugin.addFrameworkObjects(new ApplicationContext(), builder);
        // Script methods are reached by name through this declaration's call, which passes a nil
        // value for each declared parameter the call leaves out.
        script = builder.getObject("terminal");
        terminal = (Terminal) plugin.getAdditionalPanel();
        metrics = terminal.getFontMetrics(terminal.getFont());
        frame = new JFrame();
        // No focus changes, which would release the held keys.
        frame.setFocusableWindowState(false);
        frame.add(terminal);
        resize(400, 300);
        SwingUtilities.invokeAndWait(new Runnable() {
            @Override
            public void run() {
                // Painted once before the first call, as the host does after showing its window
                // and before it runs any typed calls.
                terminal.paintImmediately(0, 0, terminal.getWidth(), terminal.getHeight());
            }
        });
        // Blanks the grid and puts the next write at row 0, column 0, as
        // writeBreaksAtNewLinesAndWrapsAtTheGridWidth checks.
        script.call("clean");
    }

    @After
    public void closeWindow() {
        frame.dispose();
    }

    /**
     * Showing and validating the window lays the panel out to the new size, minus the frame's
     * insets.
     */
    private void resize(final int width, final int height) throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            @Override
            public void run() {
                frame.setSize(width, height);
                frame.setVisible(true);
                frame.validate();
            }
        });
        // Lets the panel's resize event run.
        SwingUtilities.invokeAndWait(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    /**
     * The selection has no line breaks, so the result holds width times height characters, one for
     * each cell, row after row. It also leaves every cell selected, which changes how the grid is
     * painted.
     */
    private String grid() {
        terminal.selectAll();
        return terminal.getSelection();
    }

    /**
     * Row y is characters y*width up to (y+1)*width; with a width of 50, row 2 is characters 100
     * to 149.
     */
    private String row(int y) {
        int width = terminal.getTerminalWidth();
        return grid().substring(y * width, (y + 1) * width);
    }

    private static MutableVariant text(String s) {
        return new MutableVariant(s);
    }

    @Test
    public void writeBreaksAtNewLinesAndWrapsAtTheGridWidth() {
        int width = terminal.getTerminalWidth();
        // "ab\ncd" puts ab on row 0 and cd on row 1, and writeLine("e") adds e and moves to row 2.
        // writeLine() with no argument then leaves row 2 empty.
        script.call("write", text("ab\ncd"));
        script.call("writeLine", text("e"));
        script.call("writeLine");
        // Exactly width x's fill row 3, and yz starts row 4 with no blank row between, so a full
        // row wraps only when the next character comes.
        script.call("write", text("x".repeat(width) + "yz"));
        assertEquals("ab ", row(0).substring(0, 3));
        assertEquals("cde ", row(1).substring(0, 4));
        assertEquals(" ".repeat(width), row(2));
        assertEquals("x".repeat(width), row(3));
        assertEquals("yz ", row(4).substring(0, 3));

        script.call("clean");
        // clean blanks every cell, not just the rows that were written.
        assertEquals(" ".repeat(width * terminal.getTerminalHeight()), grid());
        script.call("write", text("q"));
        assertEquals("q ", row(0).substring(0, 2));
    }

    @Test
    public void cursorMovesOnlyInsideTheGrid() {
        int width = terminal.getTerminalWidth();
        // The x coordinate comes first: column 3 of row 2, so c lands at index 3.
        script.call("setCursorPosition", new MutableVariant(3), new MutableVariant(2));
        script.call("write", text("c"));
        // Both positions fall outside the grid (column -1 and column width), so neither moves the
        // cursor; d follows c, and row 0 stays blank.
        script.call("setCursorPosition", new MutableVariant(-1), new MutableVariant(0));
        script.call("setCursorPosition", new MutableVariant(width), new MutableVariant(0));
        script.call("write", text("d"));
        assertEquals("   cd ", row(2).substring(0, 6));
        assertEquals(" ".repeat(width), row(0));
    }

    @Test
    public void cellsArePaintedInTheForegroundSetByNameOrRGB() {
        // A known name sets red. The unknown name leaves the next cell white rather than red. RGB
        // components run from 0 to 1, so 0.5 of green paints as 0x80.
        script.call("setForeground", text("RED"));
        script.call("write", text(" "));
        script.call("setForeground", text("nosuchcolour"));
        script.call("write", text(" "));
        script.call("setForegroundRGB", new MutableVariant(1), new MutableVariant(0.5), new MutableVariant(0));
        script.call("write", text(" "));
        // A selected cell is filled with its foreground colour.
        terminal.selectAll();
        BufferedImage image = new BufferedImage(terminal.getWidth(), terminal.getHeight(), BufferedImage.TYPE_INT_RGB);
        terminal.paint(image.createGraphics());
        // x is taken at the middle of each cell's width, and y falls inside the first row's
        // height.
        int y = metrics.getDescent() + metrics.getHeight() / 2;
        int cell = metrics.charWidth(' ');
        // The mask keeps the red, green and blue bytes of the pixel and drops the alpha byte.
        assertEquals(0xFF0000, image.getRGB(cell / 2, y) & 0xFFFFFF);
        assertEquals(0xFFFFFF, image.getRGB(cell + cell / 2, y) & 0xFFFFFF);
        assertEquals(0xFF8000, image.getRGB(2 * cell + cell / 2, y) & 0xFFFFFF);
    }

    @Test
    public void resizingKeepsTheTopLeftTextAndChangesTheSizeInCells() throws Exception {
        script.call("write", text("top"));
        // First the starting size, then a larger window, then one smaller than the first.
        int[][] sizes = {{400, 300}, {600, 500}, {200, 150}};
        int[] widths = new int[sizes.length];
        for (int i = 0; i < sizes.length; i++) {
            resize(sizes[i][0], sizes[i][1]);
            widths[i] = (int) script.call("getWidth").getNumber();
            // Columns are panel pixels divided by the cell width, rounded down; a 385-pixel-wide
            // panel with 7-pixel cells has 55 columns.
            assertEquals(terminal.getWidth() / metrics.charWidth(' '), widths[i]);
            assertEquals(terminal.getHeight() / metrics.getHeight(), (int) script.call("getHeight").getNumber());
            // The text at the top left survives both growing and shrinking the panel.
            assertEquals("top ", row(0).substring(0, 4));
        }
        assertTrue(widths[1] > widths[0] && widths[2] < widths[0]);
    }

    /**
     * Sets the panel's size directly, outside the frame's layout, so sizes a window would not
     * give, such as zero or negative ones, reach the panel.
     */
    private void sizePanel(final int width, final int height) throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            @Override
            public void run() {
                terminal.setSize(width, height);
            }
        });
        // Lets the panel's resize event run.
        SwingUtilities.invokeAndWait(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    @Test
    public void outputGoesOnAfterThePanelCollapses() throws Exception {
        // As a host's tab does when its window is shrunk: no cells, a negative height, no columns.
        int[][] sizes = {{0, 0}, {400, -40}, {0, 300}, {400, 300}};
        for (int[] size : sizes) {
            sizePanel(size[0], size[1]);
            // Each write must not throw while the panel has no cells or no columns.
            script.call("write", text("a"));
        }
        // Once the panel has a real size again, row 0 begins with a single a followed by a blank.
        assertEquals("a ", row(0).substring(0, 2));
    }

    @Test
    public void writesWhileThePanelIsResizedStayInTheGrid() throws Exception {
        // An array lets the writer thread hand back what it threw; join makes that value visible
        // to the test thread.
        final Throwable[] failure = new Throwable[1];
        Thread writer = new Thread() {
            @Override
            public void run() {
                try {
                    // Writes until interrupted. Catching Throwable records any exception or error
                    // a write raises while the grid changes size.
                    while (!isInterrupted()) {
                        script.call("write", text("x"));
                    }
                } catch (Throwable e) {
                    failure[0] = e;
                }
            }
        };
        writer.start();
        // Sizes alternate between 400x300 for even i and 617x199 for odd i, and the loop stops
        // early once the writer has failed.
        for (int i = 0; i < 200 && failure[0] == null; i++) {
            resize(400 + i % 2 * 217, 300 - i % 2 * 101);
        }
        writer.interrupt();
        writer.join();
        assertNull(failure[0]);
    }

    private void key(int id, int code, char c) {
        // dispatchEvent handles the event on the calling thread, so the key state has changed by
        // the time the next script call runs.
        terminal.dispatchEvent(new KeyEvent(terminal, id, 0, 0, code, c));
    }

    @Test
    public void keysAreHeldQueuedReadAndCleaned() {
        // available reports whether queued characters are waiting. readKeyCode gives a key that is
        // still held, Shift first here while it is down and A after its release. It gives -1 once
        // no key is held.
        assertEquals("false", script.call("available").getString());
        key(KeyEvent.KEY_PRESSED, KeyEvent.VK_SHIFT, KeyEvent.CHAR_UNDEFINED);
        key(KeyEvent.KEY_PRESSED, KeyEvent.VK_A, 'a');
        assertEquals("true", script.call("available").getString());
        assertEquals(KeyEvent.VK_SHIFT, (int) script.call("readKeyCode").getNumber());
        key(KeyEvent.KEY_RELEASED, KeyEvent.VK_SHIFT, KeyEvent.CHAR_UNDEFINED);
        assertEquals(KeyEvent.VK_A, (int) script.call("readKeyCode").getNumber());
        key(KeyEvent.KEY_RELEASED, KeyEvent.VK_A, 'a');
        assertEquals(-1, (int) script.call("readKeyCode").getNumber());
        // Shift has no character and is skipped.
        assertEquals("a", script.call("readCharacter").getString());
        assertEquals("false", script.call("available").getString());

        // cleanInputBuffer drops the queued b, so nothing is left to read.
        key(KeyEvent.KEY_PRESSED, KeyEvent.VK_B, 'b');
        script.call("cleanInputBuffer");
        assertEquals("false", script.call("available").getString());
    }

    private void mouse(int id, int button, int x, int y) {
        // A single click, not a popup trigger, made with the given button at panel coordinates x,
        // y.
        terminal.dispatchEvent(new MouseEvent(terminal, id, 0, 0, x, y, 1, false, button));
    }

    @Test
    public void dragSelectsClickClearsAndSelectAllThenCopyTakesTheGrid() throws Exception {
        script.call("write", text("Hello world"));
        int cell = metrics.charWidth(' ');
        // x = cell + 1 lies in column 1 and 4 * cell + 1 lies in column 4, both in row 0. The
        // selection covers columns 1 to 4 inclusive, which is "ello".
        mouse(MouseEvent.MOUSE_DRAGGED, MouseEvent.BUTTON1, cell + 1, 2);
        mouse(MouseEvent.MOUSE_DRAGGED, MouseEvent.BUTTON1, 4 * cell + 1, 2);
        assertEquals("ello", terminal.getSelection());
        // A left click clears the selection, so getSelection gives null.
        mouse(MouseEvent.MOUSE_CLICKED, MouseEvent.BUTTON1, 1, 1);
        assertNull(terminal.getSelection());

        mouse(MouseEvent.MOUSE_CLICKED, MouseEvent.BUTTON3, 1, 1);
        // A right click opens the panel's popup menu, the first entry on the selected path. Item 1
        // then selects the whole grid and item 0 copies it, as the clipboard check below bears
        // out.
        JPopupMenu menu = (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0];
        ((JMenuItem) menu.getComponent(1)).doClick();
        ((JMenuItem) menu.getComponent(0)).doClick();
        // Reads the system clipboard as text, so the test needs a desktop session with a
        // clipboard.
        Object copied = Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
        assertEquals(grid(), copied);
        assertTrue(grid().startsWith("Hello world "));
    }
}
