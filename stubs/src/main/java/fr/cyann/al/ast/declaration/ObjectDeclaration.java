// Stand-in for the host's script runtime: a named script object and its methods.
package fr.cyann.al.ast.declaration;

import fr.cyann.al.ast.Block;
import fr.cyann.al.data.MutableVariant;
import fr.cyann.al.factory.FactoryUtils;
import fr.cyann.al.visitor.RuntimeContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ObjectDeclaration<C> {

    private final String name;
    private final Map<String, FactoryUtils.Behaviour> behaviours = new HashMap<>();
    private final Map<String, String[]> paramNames = new HashMap<>();

    public ObjectDeclaration(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void addMethod(String method, FactoryUtils.Behaviour behaviour, String[] params) {
        behaviours.put(method, behaviour);
        paramNames.put(method, params);
    }

    /**
     * Runs a method: each declared parameter gets its argument, or null where the call gives
     * fewer. Returns the value the method hands to its context, or null when it hands none.
     */
    public MutableVariant call(String method, MutableVariant... args) {
        FactoryUtils.Behaviour behaviour = behaviours.get(method);
        if (behaviour == null) {
            throw new IllegalArgumentException("unknown method " + name + "." + method);
        }
        List<MutableVariant> params = new ArrayList<>();
        for (int i = 0; i < paramNames.get(method).length; i++) {
            params.add(i < args.length ? args[i] : new MutableVariant());
        }
        RuntimeContext context = new RuntimeContext();
        behaviour.visite(new Block<RuntimeContext>(params), context);
        return context.getReturned();
    }
}
