/*
 * Starts the Algoid IDE with fixed arguments after checking the command line. A help flag prints
 * usage and returns without starting it, and -debug adds a plugin path to the arguments passed on.
 */
package org.evmeno.algoidterminal;

import fr.cyann.algoide.AlgoIDE;

import java.util.Arrays;

public class LaunchApplication {

    public static void main(String[] args) {
        if (contains(args, "--help", "-h")) {
            String help = "Terminal emulator for the Algoid desktop version\n"
                    + "You sould run this application in the same directory"
                    + " than the Algoid JAR.";
            System.out.println(help);
            return;
        }

        String[] myArgs;
        if (Arrays.asList(args).contains("-debug")) {
            myArgs = new String[]{"-defaultLaf", "-noBorder", "-pluginPath", "/dist"};
        } else {
            myArgs = new String[]{"-defaultLaf", "-noBorder"};
        }
        AlgoIDE.main(myArgs);
    }

    /**
     * Returns true as soon as any one target is an element of the array; with no targets it
     * returns false.
     */
    private static boolean contains(String[] array, String... targets) {
        for (int i = 0; i < targets.length; i++) {
            if (Arrays.asList(array).contains(targets[i])) {
                return true;
            }
        }
        return false;
    }
}
