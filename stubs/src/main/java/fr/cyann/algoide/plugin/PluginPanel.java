// Stand-in for the host: a plugin's panel, shown by the host under its title.
package fr.cyann.algoide.plugin;

import javax.swing.JPanel;

public class PluginPanel extends JPanel {

    private final String title;

    public PluginPanel(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
