/*
 * Contract for a terminal that scripts drive, beyond plain output: clearing, grid size in
 * characters, polling and reading keyboard input, text colour and cursor placement.
 */
package org.evmeno.algoidterminal;

public interface ITerminal extends ITerminalOutput {
	
	public void clean();
	
	public int getTerminalWidth();
	
	public int getTerminalHeight();
	
	public boolean available();
	
	public void cleanInputBuffer();
	
	public char readCharacter() throws InterruptedException;
	
	public int readKeyCode();
	
	public void setForeground(int rgbColor);
	
	public void setCursorPosition(int x, int y);
	
}
