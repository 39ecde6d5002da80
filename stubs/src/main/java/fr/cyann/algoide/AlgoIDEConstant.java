// Stand-in for the host: its constants.
package fr.cyann.algoide;

import java.awt.Font;

public class AlgoIDEConstant {

    public static final Font LOG_FONT = new Font(Font.MONOSPACED, Font.PLAIN, 12);
}
