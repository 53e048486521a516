// Stand-in for com.google.android.gms.analytics.StandardExceptionParser (Google Play services
// Analytics), which no registry serves: a short description of an exception for an exception hit,
// "<root cause class> (@<class>:<method>:<line>) {<thread>}", taken from the root cause's first
// stack frame (the first one in a package named in the constructor, if any are).
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class StandardExceptionParser {

    private final List<String> packages = new ArrayList<String>();

    public StandardExceptionParser(Context context, Collection<String> additionalPackages) {
        if (additionalPackages != null) {
            packages.addAll(additionalPackages);
        }
    }

    public String getDescription(String threadName, Throwable t) {
        Throwable cause = t;
        while (cause.getCause() != null && cause.getCause() != cause) {
            cause = cause.getCause();
        }
        StringBuilder description = new StringBuilder(cause.getClass().getSimpleName());
        StackTraceElement frame = frameOf(cause);
        if (frame != null) {
            String className = frame.getClassName();
            description.append(" (@").append(className.substring(className.lastIndexOf('.') + 1))
                    .append(':').append(frame.getMethodName())
                    .append(':').append(frame.getLineNumber()).append(')');
        }
        if (threadName != null) {
            description.append(" {").append(threadName).append('}');
        }
        return description.toString();
    }

    private StackTraceElement frameOf(Throwable t) {
        StackTraceElement[] frames = t.getStackTrace();
        if (frames == null || frames.length == 0) {
            return null;
        }
        for (StackTraceElement frame : frames) {
            for (String pkg : packages) {
                if (frame.getClassName().startsWith(pkg)) {
                    return frame;
                }
            }
        }
        return frames[0];
    }
}
