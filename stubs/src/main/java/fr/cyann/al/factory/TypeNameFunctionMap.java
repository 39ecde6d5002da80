// Stand-in for the host's script runtime: the dynamic methods of the script types; it holds
// nothing here.
package fr.cyann.al.factory;

public class TypeNameFunctionMap {
}
