/*
 * Character and string output, each with a variant that then starts a new line.
 */
package org.evmeno.algoidterminal;

public interface ITerminalOutput {

	public void write(char c);

	public void write(String s);

	public void writeLine(char c);

	public void writeLine(String s);

	public void writeLine();
}
