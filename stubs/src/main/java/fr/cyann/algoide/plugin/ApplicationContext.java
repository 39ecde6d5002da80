// Stand-in for the host: the context that the host hands to its plugins; it holds nothing here.
package fr.cyann.algoide.plugin;

public class ApplicationContext {
}
