/*
 * Maps filter sections, and Amenities or Areas items, to row positions in a merged list of
 * headers, item lists and buttons. The section constants lay out the rows as two header rows, then
 * the amenities list, then its button, then the areas list. For example, with 5 amenities the list
 * starts at 2, the button sits at 7 and the areas list starts at 8. BTN_AREAS maps to the total
 * row count.
 */
package com.dralatia.adapter;

import com.dralatia.data.Amenities;
import com.dralatia.data.Areas;
import com.commonsware.cwac.merge.MergeAdapter;

public class HotelFilterAdapter extends MergeAdapter {

	public static final int AMENITIES_HEADER = 0;
	public static final int AMENITIES_LIST = 1;
	public static final int AREAS_HEADER = 2;
	public static final int AREAS_LIST = 3;
	public static final int BTN_AMENITIES = 4;
	public static final int BTN_AREAS = 5;
	
	@Override
	public int getPositionForSection(int section) {
		int position = 0;
		
		switch (section) {
		case AMENITIES_HEADER:
			// Both headers fall through to position 0.
			break;
			
		case AMENITIES_LIST:
			position = 2;
			break;

		case BTN_AMENITIES:
			position = getAdapter(AMENITIES_LIST).getCount() + 2;
			break;
			
		case AREAS_HEADER:
			break;
			
		case AREAS_LIST:
			position = getAdapter(AMENITIES_LIST).getCount() + 3;
			break;
		
		case BTN_AREAS:
			position = getCount();			
			break;
		default:
			break;
		}
			
		return position;
	}
	
	public int getPosition(Object object){
		// Stays -1 when the object is neither Amenities nor Areas.
		int position = -1;
		if(object instanceof Amenities){
			FilterItemAdapter<Amenities> amenitiesAdapter = (FilterItemAdapter<Amenities>)getAdapter(1);
			// The item's index in its adapter is offset by 2, so with index 3 the row is 5.
			position = amenitiesAdapter.getPosition((Amenities)object) + getPositionForSection(AMENITIES_LIST);
		}else if(object instanceof Areas){
			FilterItemAdapter<Areas> areaAdapter = (FilterItemAdapter<Areas>)getAdapter(getAdapter(1).getCount() + 3);	
			// With 5 amenities and area index 0, this gives 0 + 8 + 1 = 9.
			position = areaAdapter.getPosition((Areas)object) + getPositionForSection(AREAS_LIST)+1;
		}
		return position;
	}
}
