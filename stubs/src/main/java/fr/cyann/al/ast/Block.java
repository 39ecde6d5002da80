// Stand-in for the host's script runtime: the parameter values of one call.
package fr.cyann.al.ast;

import fr.cyann.al.data.MutableVariant;

import java.util.List;

public class Block<C> {

    private final List<MutableVariant> params;

    public Block(List<MutableVariant> params) {
        this.params = params;
    }

    public MutableVariant getParam(int index) {
        return params.get(index);
    }
}
