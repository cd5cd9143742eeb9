// Stand-in for the game engine's Java side: an object of the game's Haxe code that Java calls back.
// The game's side (the example, a test) says what a call does.
package org.velritor.lime;

public abstract class HaxeObject {

    public abstract Object call(String function, Object[] args);

    public Object call1(String function, Object arg0) {
        return call(function, new Object[]{arg0});
    }

    public Object call2(String function, Object arg0, Object arg1) {
        return call(function, new Object[]{arg0, arg1});
    }
}
