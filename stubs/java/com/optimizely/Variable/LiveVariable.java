// Stand-in for com.optimizely.Variable.LiveVariable (Optimizely Android SDK), which no registry
// serves: a variable an experiment could change; with no experiments it holds its default.
package com.optimizely.Variable;

public class LiveVariable<T> {

    private final String variableKey;
    private final T defaultValue;

    public LiveVariable(String variableKey, T defaultValue) {
        this.variableKey = variableKey;
        this.defaultValue = defaultValue;
    }

    public T get() {
        return defaultValue;
    }

    @Override
    public String toString() {
        return variableKey + "=" + defaultValue;
    }
}
