/*
 * Collects validation messages as a list of strings and joins them into one string separated by
 * the platform line separator.
 */
package com.dralatia.data;

import com.dralatia.BIApplication;

import java.util.ArrayList;

public class ValidationErrorList extends ArrayList<String> {
    public static final String LINE_SEPARATOR = System.getProperty("line.separator");

    public String toMultilineString() {
        StringBuilder result = new StringBuilder();

        // Every call reports each error again through trackEvent, so calling this twice tracks
        // each error twice. An empty list returns an empty string and tracks nothing.
        for (String error : this) {
            if (result.length() == 0) {
                result.append(error);
            } else {
                result.append(LINE_SEPARATOR);
                result.append(error);
            }

            // Fire off an AnalyticsEvent here for each of the errors
            BIApplication.getInstance().trackEvent("BookItAnalyticsEventCategoryError", "BookItAnalyticsEventActionFormValidation", error, null);
        }

        return result.toString();
    }
}
