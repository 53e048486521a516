/*
 * Adapter contract that gives a swipe layout id per position and a data-change notification.
 */
package com.dralatia;

public interface SwipeAdapterInterface1 {
	public int getSwipeLayoutResourceId(int position);
	public void notifyDatasetChanged();
}
