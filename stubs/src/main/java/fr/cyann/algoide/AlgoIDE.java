// Stand-in for the host: it finds the plugins, shows their panels in one window and runs the
// script calls typed on standard input, one a line.
package fr.cyann.algoide;

import fr.cyann.al.ast.declaration.ObjectDeclaration;
import fr.cyann.al.data.MutableVariant;
import fr.cyann.al.factory.TypeNameFunctionMap;
import fr.cyann.al.visitor.RuntimeContext;
import fr.cyann.algoide.plugin.ApplicationContext;
import fr.cyann.algoide.plugin.Plugin;
import fr.cyann.jasi.builder.ASTBuilder;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.net.URLClassLoader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.ServiceLoader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JFrame;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

public class AlgoIDE {

    // A call such as terminal.write("a", 1), whose arguments are literals separated by commas.
    private static final Pattern CALL = Pattern.compile("\\s*(\\w+)\\.(\\w+)\\((.*)\\)\\s*");
    private static final Pattern LITERAL = Pattern.compile(
            "\\s*(?:\"([^\"]*)\"|(-?\\d+(?:\\.\\d+)?)|(true|false|nil))\\s*(?:,|$)");

    public static void main(String[] args) {
        System.out.println("host arguments: " + String.join(" ", args));
        final List<Plugin> plugins = new ArrayList<>();
        ApplicationContext appContext = new ApplicationContext();
        ASTBuilder builder = new ASTBuilder();
        final JFrame frame = new JFrame("Host");
        final JTabbedPane tabs = new JTabbedPane();
        try {
            for (Plugin plugin : ServiceLoader.load(Plugin.class, pluginLoader(args))) {
                plugin.initialize();
                System.out.println("plugin: " + plugin.getName() + " " + plugin.getVersion() + " by "
                        + plugin.getAuthor() + ", " + new SimpleDateFormat("yyyy-MM-dd").format(plugin.getCreationDate()));
                plugin.addFrameworkObjects(appContext, builder);
                plugin.addDynamicMethods(appContext, new RuntimeContext(), new TypeNameFunctionMap());
                tabs.addTab(plugin.getAdditionalPanel().getTitle(), plugin.getAdditionalPanel());
                plugins.add(plugin);
            }
            frame.addWindowListener(new WindowAdapter() {
                @Override
                public void windowClosing(WindowEvent e) {
                    for (Plugin plugin : plugins) {
                        plugin.removeListeners();
                    }
                    System.exit(0);
                }
            });
            SwingUtilities.invokeAndWait(new Runnable() {
                @Override
                public void run() {
                    frame.add(tabs);
                    frame.setSize(800, 600);
                    frame.setVisible(true);
                }
            });
            // Showing the window queued the panels' resize; they are painted once after it, so
            // the calls below come after their first paint.
            SwingUtilities.invokeAndWait(new Runnable() {
                @Override
                public void run() {
                    tabs.paintImmediately(0, 0, tabs.getWidth(), tabs.getHeight());
                }
            });
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
            String line;
            while ((line = in.readLine()) != null) {
                try {
                    MutableVariant result = run(builder, line);
                    if (result != null) {
                        System.out.println(result.getString());
                    }
                } catch (RuntimeException e) {
                    System.out.println("error: " + e.getMessage());
                }
            }
        } catch (IOException | InterruptedException | InvocationTargetException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Loads from the classpath, and from the jars in the folder given after -pluginPath.
     */
    private static ClassLoader pluginLoader(String[] args) throws IOException {
        int i = Arrays.asList(args).indexOf("-pluginPath");
        File[] files = i >= 0 && i + 1 < args.length ? new File(args[i + 1]).listFiles() : null;
        List<URL> jars = new ArrayList<>();
        for (File file : files == null ? new File[0] : files) {
            if (file.getName().endsWith(".jar")) {
                jars.add(file.toURI().toURL());
            }
        }
        return new URLClassLoader(jars.toArray(new URL[0]), AlgoIDE.class.getClassLoader());
    }

    private static MutableVariant run(ASTBuilder builder, String line) {
        Matcher call = CALL.matcher(line);
        if (!call.matches()) {
            throw new IllegalArgumentException("not a call: " + line);
        }
        ObjectDeclaration<RuntimeContext> object = builder.getObject(call.group(1));
        if (object == null) {
            throw new IllegalArgumentException("unknown object " + call.group(1));
        }
        String text = call.group(3).trim();
        Matcher literal = LITERAL.matcher(text);
        List<MutableVariant> args = new ArrayList<>();
        for (int at = 0; at < text.length(); at = literal.end()) {
            if (!literal.region(at, text.length()).lookingAt()) {
                throw new IllegalArgumentException("not a call: " + line);
            }
            if (literal.group(1) != null) {
                args.add(new MutableVariant(literal.group(1).replace("\\n", "\n")));
            } else if (literal.group(2) != null) {
                args.add(new MutableVariant(Double.parseDouble(literal.group(2))));
            } else if (literal.group(3).equals("nil")) {
                args.add(new MutableVariant());
            } else {
                args.add(new MutableVariant(Boolean.parseBoolean(literal.group(3))));
            }
        }
        return object.call(call.group(2), args.toArray(new MutableVariant[0]));
    }
}
