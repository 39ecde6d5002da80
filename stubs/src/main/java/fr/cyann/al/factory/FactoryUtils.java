// Stand-in for the host's script runtime: helpers that declare script objects and their methods.
package fr.cyann.al.factory;

import fr.cyann.al.ast.Block;
import fr.cyann.al.ast.declaration.ObjectDeclaration;
import fr.cyann.al.data.MutableVariant;
import fr.cyann.al.visitor.RuntimeContext;
import fr.cyann.jasi.builder.ASTBuilder;

public class FactoryUtils {

    /**
     * What a script method does when it is called.
     */
    public interface Behaviour {

        void visite(Block<RuntimeContext> block, RuntimeContext context);
    }

    public static ObjectDeclaration<RuntimeContext> createObject(ASTBuilder builder, String name) {
        ObjectDeclaration<RuntimeContext> decl = new ObjectDeclaration<>(name);
        builder.declare(decl);
        return decl;
    }

    public static void addMethod(ObjectDeclaration<RuntimeContext> decl, String name, Behaviour behaviour, String[] params) {
        decl.addMethod(name, behaviour, params);
    }

    public static MutableVariant getParam(Block<RuntimeContext> block, int index) {
        return block.getParam(index);
    }
}
