/*
 * Tracks the open or closed state of each child row's SwipeLayout. getChildView asks the subclass
 * for the row, binds the layout found by getSwipeLayoutResourceId to the child position, then lets
 * the subclass fill the row. openPositions records which positions are open, and shownLayouts maps
 * each position to the layout now showing it. openItem and closeItem change the set first and then
 * move the layout if one is shown. The PositionListener on each layout keeps the set in step with
 * the user's swipes, and the group position takes no part in this state.
 */
package com.dralatia;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.util.Attributes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * An expandable list whose child rows can be swiped open. Subclasses build a row in generateView
 * and fill it in fillValues; this class finds the row's SwipeLayout and keeps track of which rows
 * are open, by child position. In Single mode, the default, opening a row closes the others.
 */
public abstract class BaseGridSwipeAdapter extends BaseExpandableListAdapter
        implements SwipeItemMangerInterface1, SwipeAdapterInterface1 {

    private Attributes.Mode mode = Attributes.Mode.Single;
    /**
     * A position can be here with no layout shown for it; bind opens that layout when the row next
     * appears.
     */
    private final Set<Integer> openPositions = new HashSet<Integer>();
    /** The layout last shown at each child position. */
    private final Map<Integer, SwipeLayout> shownLayouts = new HashMap<Integer, SwipeLayout>();
    /** The listener given to each layout, so a reused row gets no second one. */
    private final Map<SwipeLayout, PositionListener> listeners = new WeakHashMap<SwipeLayout, PositionListener>();

    public abstract View generateView(int groupPosition, int childPosition, boolean isLastChild,
                                      View convertView, ViewGroup parent);

    public abstract void fillValues(int groupPosition, int childPosition, View convertView);

    /**
     * generateView runs on every call, whether or not a view is passed in for reuse.
     */
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        View v = generateView(groupPosition, childPosition, isLastChild, convertView, parent);
        // The id may depend on the child position; a row without that view is still filled but its
        // swipe state is not tracked.
        SwipeLayout swipeLayout = (SwipeLayout) v.findViewById(getSwipeLayoutResourceId(childPosition));
        if (swipeLayout != null) {
            bind(swipeLayout, childPosition);
        }
        fillValues(groupPosition, childPosition, v);
        return v;
    }

    private void bind(SwipeLayout swipeLayout, int position) {
        // A recycled layout keeps its listener, which still holds the old position; the old entry
        // is dropped only if it still points at this layout, so the old position no longer reaches
        // a row now showing another child.
        PositionListener listener = listeners.get(swipeLayout);
        if (listener == null) {
            listener = new PositionListener();
            listeners.put(swipeLayout, listener);
            swipeLayout.addSwipeListener(listener);
        } else if (shownLayouts.get(listener.position) == swipeLayout) {
            shownLayouts.remove(listener.position);
        }
        // The listener is re-pointed before the layout is stored, so later swipes on this row
        // update the new position.
        listener.position = position;
        shownLayouts.put(position, swipeLayout);
        // State comes from openPositions, because a recycled layout may still be open from the row
        // it showed before.
        if (isOpen(position)) {
            swipeLayout.open();
        } else {
            swipeLayout.close();
        }
    }

    /**
     * Records the swipes of one row.
     */
    private class PositionListener implements SwipeLayout.SwipeListener {
        int position;

        @Override
        public void onOpen(SwipeLayout layout) {
            // Example: position 3 is open and row 5 is swiped open; the other shown layouts are
            // closed and openPositions ends as {5}.
            if (mode == Attributes.Mode.Single) {
                closeAllExcept(layout);
                openPositions.clear();
            }
            openPositions.add(position);
        }

        @Override
        public void onClose(SwipeLayout layout) {
            openPositions.remove(position);
        }
    }

    @Override
    public void openItem(int position) {
        if (mode == Attributes.Mode.Single) {
            // closeAllItems empties openPositions first, so in Single mode the set ends holding
            // only this position.
            closeAllItems();
        }
        openPositions.add(position);
        // An off-screen position has no layout; it is still marked open, and bind opens it once it
        // is shown.
        SwipeLayout layout = shownLayouts.get(position);
        if (layout != null) {
            layout.open();
        }
    }

    @Override
    public void closeItem(int position) {
        openPositions.remove(position);
        SwipeLayout layout = shownLayouts.get(position);
        if (layout != null) {
            layout.close();
        }
    }

    @Override
    public void closeAllExcept(SwipeLayout layout) {
        // Only shown layouts are closed and openPositions is left as it is; onOpen clears the set
        // itself right after.
        for (SwipeLayout shown : new ArrayList<SwipeLayout>(shownLayouts.values())) {
            if (shown != layout) {
                shown.close();
            }
        }
    }

    @Override
    public void closeAllItems() {
        // Clearing the set also reaches off-screen positions that have no layout to close.
        openPositions.clear();
        for (SwipeLayout shown : new ArrayList<SwipeLayout>(shownLayouts.values())) {
            shown.close();
        }
    }

    @Override
    public List<Integer> getOpenItems() {
        // A copy, so callers cannot change the open set, in HashSet order rather than by position.
        return new ArrayList<Integer>(openPositions);
    }

    @Override
    public List<SwipeLayout> getOpenLayouts() {
        List<SwipeLayout> open = new ArrayList<SwipeLayout>();
        // Open positions that are off screen are skipped, so this list can be shorter than
        // getOpenItems.
        for (Integer position : openPositions) {
            SwipeLayout layout = shownLayouts.get(position);
            if (layout != null) {
                open.add(layout);
            }
        }
        return open;
    }

    @Override
    public void removeShownLayouts(SwipeLayout layout) {
        // Drops the layout's position entry but leaves that position in openPositions.
        shownLayouts.values().remove(layout);
    }

    @Override
    public boolean isOpen(int position) {
        return openPositions.contains(position);
    }

    @Override
    public Attributes.Mode getMode() {
        return mode;
    }

    /**
     * Changing the mode closes every row.
     */
    @Override
    public void setMode(Attributes.Mode mode) {
        // Closing before switching means no row carries an open state into the new mode.
        closeAllItems();
        this.mode = mode;
    }

    @Override
    public void notifyDatasetChanged() {
        // Forwards the interface's method to BaseAdapter's notifyDataSetChanged.
        notifyDataSetChanged();
    }
}
