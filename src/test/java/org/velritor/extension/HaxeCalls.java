package org.velritor.extension;

import java.util.ArrayList;
import java.util.List;

import org.velritor.lime.HaxeObject;

/** The game's Haxe side in the tests: keeps every call it gets, in order. */
class HaxeCalls extends HaxeObject {

    final List<String> names = new ArrayList<>();
    final List<Object[]> args = new ArrayList<>();

    @Override
    public Object call(String function, Object[] args) {
        names.add(function);
        this.args.add(args);
        return null;
    }

    /** The arguments of the last call of that function, or null when there was none. */
    Object[] last(String function) {
        int index = names.lastIndexOf(function);
        return index < 0 ? null : args.get(index);
    }
}
