// Stand-in for React Native's Promise (its native JS engine can't load on a desktop JVM):
// keeps the value a native method resolved it with.
package com.facebook.react.bridge;

public class Promise {

    private boolean resolved;
    private Object value;

    public void resolve(Object value) {
        this.resolved = true;
        this.value = value;
    }

    public boolean isResolved() {
        return resolved;
    }

    public Object getValue() {
        return value;
    }
}
