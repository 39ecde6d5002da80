// Stand-in for the host's script runtime: keeps the objects declared for scripts, by name.
package fr.cyann.jasi.builder;

import fr.cyann.al.ast.declaration.ObjectDeclaration;
import fr.cyann.al.visitor.RuntimeContext;

import java.util.HashMap;
import java.util.Map;

public class ASTBuilder {

    private final Map<String, ObjectDeclaration<RuntimeContext>> objects = new HashMap<>();

    public void declare(ObjectDeclaration<RuntimeContext> object) {
        objects.put(object.getName(), object);
    }

    public ObjectDeclaration<RuntimeContext> getObject(String name) {
        return objects.get(name);
    }
}
