/*
 * Swing panel that emulates a fixed-pitch character terminal. Text lives in a row-major grid of
 * characters with parallel colour arrays; it is written at a cursor that wraps and scrolls, and
 * painted cell by cell. The grid follows the panel size in whole characters and is rebuilt on each
 * resize, keeping the overlapping top-left part. Key presses both set a held-key table and queue
 * events for scripts, while mouse drags select a range of cells that the popup menu can copy.
 * paint and most grid-changing methods are synchronized, and refresh coalesces repaint requests.
 */
package org.evmeno.algoidterminal;

import fr.cyann.algoide.AlgoIDEConstant;
import fr.cyann.algoide.plugin.PluginPanel;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import javax.swing.JPopupMenu;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

public class Terminal extends PluginPanel implements ITerminal {

    private final Actions.SelectAllAction selectAllAction;
    private final Actions.CopyAction copyAction;

    /**
     * Key events waiting for scripts. keyPressed adds them on the event thread, and readCharacter
     * takes them, blocking until one arrives.
     */
    private BlockingQueue<KeyEvent> inputBuffer;

    // Une valeur est à true si la touche correspondante est appuyée
    private boolean[] keys = new boolean[256];
    // Le tableau de caractères affiché
    private char[] buffer;
    /**
     * Colour per cell as 0xRRGGBB, indexed like buffer by y * width + x. refreshBufferSize
     * replaces all three arrays together, and they are null before its first run.
     */
    private int[] foregroundBuffer;
    private int[] backgroundBuffer;

    private int height;
    private int width;

    private int characterHeight;
    private int characterWidth;

    /**
     * Pixels below the baseline. paint shifts the selection block down by this amount so it covers
     * a glyph whose baseline sits at (row + 1) * characterHeight.
     */
    private int fontDescent;

    /**
     * Cell for the next character. cursorX may equal width after the last column is written; write
     * turns that into a line break before the next character.
     */
    private int cursorX;
    private int cursorY;

    private int foreground = 0xFFFFFF;
    private int background = 0;

    private Point selectionStart; // Position du début de la sélection
    private Point selectionEnd; // Position de la fin de la sélection

    private JPopupMenu popupMenu;

    // Si cette variable vaut true, un repaint a déjà été demandé.
    private boolean refreshing;

    /**
     * Makes the first paint call writeAbout once. Before the first resize the grid has no cells,
     * and writes are dropped.
     */
    private boolean shouldWriteAbout = true;

    public Terminal() {
        super("Terminal");

        copyAction = new Actions.CopyAction(this);
        selectAllAction = new Actions.SelectAllAction(this);

        // Holds at most 1000 pending key events; keyPressed drops further keys once it is full, so
        // scripts drain it with readCharacter or cleanInputBuffer.
        inputBuffer = new ArrayBlockingQueue<>(1000);

        setOpaque(true);

        setFocusable(true);
        // Clearing the key table on focus changes stops a key released while another component had
        // focus from staying marked as held.
        addFocusListener(new FocusListener() {
            @Override
            public void focusLost(FocusEvent e) {
                resetKeys();
            }

            @Override
            public void focusGained(FocusEvent e) {
                resetKeys();
            }
        });
        addComponentListener(new ComponentListener() {
            @Override
            public void componentShown(ComponentEvent e) {
            }

            @Override
            public void componentResized(ComponentEvent e) {
                refreshBufferSize();
            }

            @Override
            public void componentMoved(ComponentEvent e) {
            }

            @Override
            public void componentHidden(ComponentEvent e) {
            }
        });

        Font font = AlgoIDEConstant.LOG_FONT;

        setFont(font);
        FontMetrics fm = getFontMetrics(font);
        characterHeight = fm.getHeight();
        // Cell width comes from the space glyph, so each cell is characterWidth by characterHeight
        // pixels whatever glyph it holds.
        characterWidth = fm.charWidth(' ');
        fontDescent = fm.getDescent();

        setFont(font);

        addKeyListener(new KeyListener() {
            @Override
            public void keyTyped(KeyEvent e) {
                // Cet évènement n'est pas utilisé
            }

            @Override
            public void keyReleased(KeyEvent e) {
                int touche = e.getKeyCode();
                if (touche < keys.length) {
                    keys[touche] = false;
                }
            }

            @Override
            public void keyPressed(KeyEvent e) {
                int keyCode = e.getKeyCode();
                // Codes of 256 or more are not recorded as held, but the event is still queued;
                // offer never blocks the event thread.
                if (keyCode < keys.length) {
                    keys[keyCode] = true;
                }

                inputBuffer.offer(e);
            }
        });

        setBackground(Color.BLACK);

        popupMenu = new JPopupMenu();
        popupMenu.add(copyAction);
        popupMenu.add(selectAllAction);
        popupMenu.addPopupMenuListener(new PopupMenuListener() {

            @Override
            public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
            }

            @Override
            public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
                refresh(); // Rafraichit le terminal quand le menu disparaît
            }

            @Override
            public void popupMenuCanceled(PopupMenuEvent e) {
            }
        });

        addMouseListener(new MouseListener() {

            @Override
            public void mouseReleased(MouseEvent e) {
            }

            @Override
            public void mousePressed(MouseEvent e) {
                // Taking focus on a press lets later key presses reach the key listener.
                requestFocusInWindow();
                // A press other than a right one ends the old selection, so a new drag starts anew.
                if (e.getButton() != MouseEvent.BUTTON3) {
                    selectionStart = selectionEnd = null;
                }
            }

            @Override
            public void mouseExited(MouseEvent e) {
            }

            @Override
            public void mouseEntered(MouseEvent e) {
            }

            @Override
            public void mouseClicked(MouseEvent e) {
                if (e.getButton() == MouseEvent.BUTTON3) { // right click
                    popupMenu.show(Terminal.this, e.getX(), e.getY());
                } else { // other buttons
                    selectionStart = selectionEnd = null;
                    refresh();
                }
            }
        });
        addMouseMotionListener(new MouseMotionListener() {

            @Override
            public void mouseMoved(MouseEvent e) {
            }

            @Override
            public void mouseDragged(MouseEvent e) {
                // The first drag event fixes the anchor cell, and each later one only moves the
                // end, so the selection runs from the anchor to the current cell.
                if (selectionStart == null) {
                    selectionStart = viewToModel(e.getPoint());
                }
                selectionEnd = viewToModel(e.getPoint());
                refresh();
            }
        });

    }

    /**
     * Clears the grid and draws a framed title centred on rows 1 to 3. For example, width 80 and
     * the 26-character title give titleX = 27. On a narrower grid titleX is negative, so
     * setCursorPosition ignores it and the text starts wherever the cursor already is.
     */
    private void writeAbout() {
        System.out.println("intro " + width);
        clean();
        setForeground(0xFFFFFF);

        String title = "# ALGOID TERMINAL PLUGIN #";
        int titleX = (width - title.length()) / 2;

        setCursorPosition(titleX, 1);
        for (int i = 0; i < title.length(); i++) {
            write('#');
        }
        setCursorPosition(titleX, 2);
        writeLine(title);
        setCursorPosition(titleX, 3);
        for (int i = 0; i < title.length(); i++) {
            write('#');
        }
        writeLine();
        writeLine();
        writeLine("Written by samplecoder");
        writeLine();
        writeLine();

    }

    /**
     * Redraws every cell on black. A selected cell gets a block in its own colour with the glyph
     * drawn over it in black, so it looks inverted. A new Color is created only when a cell's
     * colour differs from the previous cell's.
     */
    @Override
    public synchronized void paint(Graphics graphics) {
        Graphics2D g = (Graphics2D) graphics;
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        g.setColor(Color.BLACK);
        g.fillRect(0, 0, getWidth(), getHeight());
        Color lastColor = Color.WHITE;
        int lastColorRGB = 0xFFFFFF;

        g.setFont(getFont());

        // Debut et fin de sélection. Si aucun caractère n'est sélectionné,
        // le début de la sélection vaut 0 et la fin vaut 0.
        int iSelectionStart = 0;
        int iSelectionEnd = 0;

        if (selectionStart != null) {
            // Cells are compared by linear index, so a selection runs in reading order across line
            // ends rather than as a rectangle. For example, width 80 with cells (70,0) and (5,1)
            // gives indices 70 and 85: the last 10 cells of row 0 and the first 6 of row 1.
            int startIndex = selectionStart.y * width + selectionStart.x;
            int endIndex = selectionEnd.y * width + selectionEnd.x;

            iSelectionStart = Math.min(startIndex, endIndex);
            iSelectionEnd = Math.max(startIndex, endIndex);
        }

        int index, newForegroundColor;
        for (int i = 0; i < height; i++) {
            for (int j = 0; j < width; j++) {
                index = (i * width + j);
                newForegroundColor = foregroundBuffer[index];
                if (newForegroundColor != lastColorRGB) {
                    lastColorRGB = newForegroundColor;
                    lastColor = new Color(lastColorRGB);
                }
                g.setColor(lastColor);

                if (selectionStart != null && index >= iSelectionStart && index <= iSelectionEnd) {
                    g.fillRect(j * characterWidth, i * characterHeight + fontDescent, characterWidth, characterHeight);
                    g.setColor(Color.BLACK);
                }
                g.drawChars(buffer, index, 1, j * characterWidth, (i + 1) * characterHeight);
            }
        }
        // Cleared here so that changes made after this point request a new repaint.
        refreshing = false;

        // The banner is written after drawing; its writes request the repaint that shows it.
        if (shouldWriteAbout) {
            shouldWriteAbout = false;
            writeAbout();
        }
    }

    /**
     * Returns the selected cells in reading order as one string, both ends included, with no line
     * breaks between rows. With the 70 to 85 example above, that gives 16 characters.
     */
    public String getSelection() {
        if (selectionStart == null) {
            return null; // aucun caractère n'est sélectionné.
        }

        int iDebutSel = 0;
        int iFinSel = 0;

        int startIndex = selectionStart.y * width + selectionStart.x;
        int endIndex = selectionEnd.y * width + selectionEnd.x;

        iDebutSel = Math.min(startIndex, endIndex);
        iFinSel = Math.max(startIndex, endIndex);

        return new String(buffer, iDebutSel, iFinSel - iDebutSel + 1);
    }

    // Redimensionne les buffers
    private synchronized void refreshBufferSize() {
        // Keeps only whole cells. For example, a 645 by 300 pixel panel with 8 by 15 pixel cells
        // gives 80 columns and 20 rows.
        int oldWidth = width;
        int oldHeight = height;
        width = Math.max(getWidth() / characterWidth, 0);
        height = Math.max(getHeight() / characterHeight, 0);
        int index, oldIndex;

        // Sauvegarde des buffers
        int[] oldFGBuffer = foregroundBuffer;
        int[] oldBGBuffer = backgroundBuffer;
        char[] oldBuffer = buffer;

        // New cells are blank and take the current colours. The copy below keeps only the old
        // top-left region that fits both sizes, so shrinking cuts off right columns and bottom
        // rows.
        buffer = new char[width * height];
        foregroundBuffer = new int[width * height];
        backgroundBuffer = new int[width * height];
        for (int i = 0; i < height; i++) { // Remplissage des buffers vides
            for (int j = 0; j < width; j++) {
                index = i * width + j;
                buffer[index] = ' ';
                foregroundBuffer[index] = foreground;
                backgroundBuffer[index] = background;
            }
        }
        if (oldBuffer != null) { // Adaptation des anciennes données aux dimensions actuelles
            int minWidth = Math.min(width, oldWidth);
            int minHeight = Math.min(height, oldHeight);
            for (int i = 0; i < minHeight; i++) {
                for (int j = 0; j < minWidth; j++) {
                    oldIndex = (i * oldWidth + j);
                    index = (i * width + j);
                    buffer[index] = oldBuffer[oldIndex];
                    foregroundBuffer[index] = oldFGBuffer[oldIndex];
                    backgroundBuffer[index] = oldBGBuffer[oldIndex];
                }
            }
            // Clamps the cursor into the new grid. With width 0 the min gives -1, and the max
            // brings it back to 0.
            cursorX = Math.max(Math.min(cursorX, width - 1), 0);
            cursorY = Math.max(Math.min(cursorY, height - 1), 0);
        } else { // Initialisation du curseur
            cursorY = 0;
            cursorX = 0;
        }
        // Selection points refer to old cell positions, so they are dropped.
        selectionEnd = selectionStart = null;
        refresh();
    }

    /**
     * Blanks every cell with the current colours and moves the cursor home; the colours themselves
     * are kept.
     */
    @Override
    public synchronized void clean() {
        int index;
        for (int i = 0; i < height; i++) {
            for (int j = 0; j < width; j++) {
                index = i * width + j;
                buffer[index] = ' ';
                foregroundBuffer[index] = foreground;
                backgroundBuffer[index] = background;
            }
        }
        cursorY = cursorX = 0;
        refresh();
    }

    /**
     * Clears with the current colours first, then resets them to white on black for later output.
     */
    public void cleanReset() {
        clean();
        foreground = 0xFFFFFF;
        background = 0;
    }

    @Override
    public void cleanInputBuffer() {
        inputBuffer.clear();
    }

    private void resetKeys() {
        for (int i = 0; i < keys.length; i++) {
            keys[i] = false;
        }
    }

    /**
     * Puts c at the cursor in the current foreground and advances; the cell's background entry is
     * left unchanged.
     */
    @Override
    public synchronized void write(char c) {
        // Output is dropped while the grid has no cells.
        if (height == 0 || width == 0) {
            return;
        }
        // Retour à la ligne si caractère '\n'
        if (c == '\n') {
            writeLine();
            return;
        }
        // The wrap waits for the next character. For example, with width 80, 80 characters fill
        // row y and the 81st lands at column 0 of the next row.
        if (cursorX >= width) { // Retour à la ligne au bout de width caractères
            cursorX = 0;
            writeLine();
        }
        int index = cursorY * width + cursorX;
        buffer[index] = c;
        foregroundBuffer[index] = foreground;
        cursorX++;
        refresh();
    }

    @Override
    public void write(String s) {
        for (int i = 0; i < s.length(); i++) {
            write(s.charAt(i));
        }
    }

    /**
     * Moves to column 0 of the next row. On the last row it scrolls all three arrays up instead,
     * dropping row 0 and blanking the bottom row.
     */
    @Override
    public synchronized void writeLine() {
        cursorY++;
        if (cursorY >= height) { // On est à la dernière ligne
            if (height == 0) {
                cursorY = 0;
            } else { // On décale de 1 vers le haut le texte
                cursorY = height - 1;
                for (int i = 1; i < height; i++) {
                    // Rows are copied top to bottom, so each source row is read before it is
                    // overwritten.
                    System.arraycopy(buffer, i * width, buffer, (i - 1) * width, width);
                    System.arraycopy(foregroundBuffer, i * width, foregroundBuffer, (i - 1) * width, width);
                    System.arraycopy(backgroundBuffer, i * width, backgroundBuffer, (i - 1) * width, width);
                }
                for (int i = 0; i < width; i++) {
                    int index = (height - 1) * width + i;
                    buffer[index] = ' ';
                    foregroundBuffer[index] = foreground;
                    backgroundBuffer[index] = background;
                }
            }
        }
        cursorX = 0;
        refresh();
    }

    @Override
    public int getTerminalWidth() {
        return width;
    }

    @Override
    public int getTerminalHeight() {
        return height;
    }

    /**
     * True while any key event is queued. That includes events with no character, which
     * readCharacter skips, so this can be true while readCharacter would still block.
     */
    @Override
    public boolean available() {
        return !inputBuffer.isEmpty();
    }

    @Override
    public char readCharacter() throws InterruptedException {
        char c;
        do {
            // Blocks until an event comes. Events with no character, such as arrows or Shift, are
            // consumed and skipped.
            KeyEvent e = inputBuffer.take();
            c = e.getKeyChar();
        } while (c == KeyEvent.CHAR_UNDEFINED);
        return c;
    }

    /**
     * Does not consume input. It reports the lowest key code currently held, or -1 if none; with
     * several keys held, only the lowest one is seen.
     */
    @Override
    public int readKeyCode() {
        for (int i = 0; i < keys.length; i++) {
            if (keys[i]) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void writeLine(char c) {
        write(c);
        writeLine();
    }

    @Override
    public void writeLine(String s) {
        write(s);
        writeLine();
    }

    /**
     * Affects only characters written after this call.
     */
    @Override
    public void setForeground(int couleur) {
        foreground = couleur;
    }

    /**
     * Out-of-range positions are ignored and the cursor stays where it was; with an empty grid,
     * every call is ignored.
     */
    @Override
    public synchronized void setCursorPosition(int x, int y) {
        if (x < 0 || x >= width || y < 0 || y >= height) {
            return;
        }
        cursorX = x;
        cursorY = y;
    }

    // Convert the position in pixels to the position in characters
    public Point viewToModel(Point pixels) {
        // Clamps into the grid, so dragging past the panel edge selects the border cell. For
        // example, with 8-pixel cells, x = 17 maps to column 2.
        return new Point(
                Math.min(Math.max(pixels.x / characterWidth, 0), width - 1),
                Math.min(Math.max(pixels.y / characterHeight, 0), height - 1));
    }

    public void copy() {
        StringSelection s = new StringSelection(getSelection());
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(s, s);
    }

    /**
     * Does not call refresh itself; when used from the popup menu, the refresh on menu closing
     * shows the highlight.
     */
    public void selectAll() {
        selectionStart = new Point(0, 0);
        selectionEnd = new Point(width - 1, height - 1);
    }

    /**
     * Only the first change after a paint calls repaint; paint clears the flag again.
     */
    public void refresh() {
        if (!refreshing) {
            refreshing = true;
            repaint();
        }
    }
}
