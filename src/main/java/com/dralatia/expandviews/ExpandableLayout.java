package com.dralatia.expandviews;

/**
 * A layout whose content can be shown or hidden.
 */
public interface ExpandableLayout {

    /**
     * Expands the layout when it is collapsed, and collapses it otherwise.
     */
    void toggle();
}
