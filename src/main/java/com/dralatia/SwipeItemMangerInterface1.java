/*
 * Contract for tracking which swipe rows are open, by position or by SwipeLayout, opening or
 * closing them individually or all at once, under an Attributes.Mode taken from the swipe library.
 */
package com.dralatia;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.util.Attributes;

import java.util.List;

public interface SwipeItemMangerInterface1 {

	public void openItem(int position);

	public void closeItem(int position);

	public void closeAllExcept(SwipeLayout layout);

	public void closeAllItems();

	public List<Integer> getOpenItems();

	public List<SwipeLayout> getOpenLayouts();

	public void removeShownLayouts(SwipeLayout layout);

	public boolean isOpen(int position);
	public Attributes.Mode getMode();

	public void setMode(Attributes.Mode mode);

}
