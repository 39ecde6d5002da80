// Stand-in for the host: what the host asks of a plugin that it loads.
package fr.cyann.algoide.plugin;

import fr.cyann.al.factory.TypeNameFunctionMap;
import fr.cyann.al.visitor.RuntimeContext;
import fr.cyann.jasi.builder.ASTBuilder;

import java.util.Date;

public interface Plugin {

    public void initialize();

    public String getName();

    public String getVersion();

    public String getAuthor();

    public Date getCreationDate();

    public PluginPanel getAdditionalPanel();

    public void addDynamicMethods(ApplicationContext appContext, RuntimeContext context, TypeNameFunctionMap dynamicMethods);

    public void addFrameworkObjects(ApplicationContext appContext, ASTBuilder builder);

    public void removeListeners();
}
