// Stand-in for the host's script runtime: keeps the result of one call.
package fr.cyann.al.visitor;

import fr.cyann.al.data.MutableVariant;

public class RuntimeContext {

    private MutableVariant returned;

    public void returnValue(MutableVariant value) {
        returned = value;
    }

    public MutableVariant getReturned() {
        return returned;
    }
}
