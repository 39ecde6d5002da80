/*
 * Plugin entry point driven by the IDE. initialize creates one Terminal, which is then handed out
 * both as the extra panel and as the backing object for the script-level terminal object built in
 * addFrameworkObjects. The remaining methods return fixed metadata or do nothing.
 */
package org.evmeno.algoidterminal;

import fr.cyann.al.factory.TypeNameFunctionMap;
import fr.cyann.al.visitor.RuntimeContext;
import fr.cyann.algoide.plugin.ApplicationContext;
import fr.cyann.algoide.plugin.Plugin;
import fr.cyann.algoide.plugin.PluginPanel;
import fr.cyann.jasi.builder.ASTBuilder;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PluginImplementation implements Plugin {

    private Terminal terminal;

    @Override
    public void initialize() {
        // This must run before getAdditionalPanel or addFrameworkObjects, since both use this
        // field and would otherwise get null.
        terminal = new Terminal();
    }

    @Override
    public String getName() {
        return "Terminal";
    }

    @Override
    public String getVersion() {
        return "0.0.1 (alpha)";
    }

    @Override
    public String getAuthor() {
        return "samplecoder";
    }

    @Override
    public Date getCreationDate() {
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        try {
            return df.parse("2013-09-28");
        } catch (ParseException ex) {
            return new Date();
        }
    }

    @Override
    public PluginPanel getAdditionalPanel() {
        return terminal;
    }

    @Override
    public void addDynamicMethods(ApplicationContext appContext, RuntimeContext context, TypeNameFunctionMap dynamicMethods) {
    }

    @Override
    public void addFrameworkObjects(ApplicationContext appContext, ASTBuilder builder) {
        TerminalObjectBuilder.build(terminal, appContext, builder);
    }

    @Override
    public void removeListeners() {
    }

}
