/*
 * A tappable field that shows one child's age and opens a number-picker dialog to choose it. It
 * keeps the age, whether a flight child sits on a lap, and which display list is in use. The
 * picker works in list positions, so the class converts between age plus lap flag and a position,
 * with the flight list holding an extra on-lap entry for age 1. A pick returns through
 * setChildAgeInfoFromChildAgeIndex, and getChildAgeIndex gives the reverse mapping that preselects
 * the dialog.
 */
package com.dralatia.views;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dralatia.R;
import com.dralatia.data.SearchFlightChild;
import com.dralatia.fragments.NumberDialogFragment;

public class FTTChildAgeSelectionTextField extends RelativeLayout implements View.OnClickListener {

    private static final String LOG_TAG = "FTTRestAPI";
    /*
     * members
     */
    Context mContext;
    /**
     * Shared by all instances and loaded from resources by the first constructor that finds them
     * null.
     */
    private static String[] roomChildAgeDisplayList = null;
    private static String[] flightChildAgeDisplayList = null;
    String[] ageDisplayList;

    int childNumber = 0;
    int roomIndex = 0;
    // age of child
    int childAge = 0;
    /*
     *  childAgeIndex is the position in the age picker list.
     *  For a flight child:
     *    childAgeIndex = 0 means no age selected
     *    childAgeIndex = 1 means childAge = 1 with the child on lap
     *    otherwise childAge = childAgeIndex - 1
     *  For a room child:
     *    childAge = childAgeIndex
     */
    boolean flightChild = false;
    boolean childOnLap = false;
    int defaultTextColor;
    int enabledTextColor;

    TextView tv_childNumberLabel;
    TextView tv_childAge;
    TextView tv_child_age_direction;
    LayoutInflater inflater;
    /**
     * Set only when the context is an Activity; onClick passes it to the dialog's show call.
     */
    FragmentManager fm;

    public FTTChildAgeSelectionTextField(Context context, int roomIndex, int childNumber) {
        super(context);
        this.mContext = context;
        this.roomIndex = roomIndex;
        this.childNumber = childNumber;
        if (mContext instanceof Activity) {
            fm = ((Activity) mContext).getFragmentManager();
        }
        if (flightChildAgeDisplayList == null) {
            Log.d(LOG_TAG, "getting flightChildAgeDisplayList");
            flightChildAgeDisplayList = getResources().getStringArray(R.array.flight_child_ages);
        }
        if (roomChildAgeDisplayList == null) {
            Log.d(LOG_TAG, "getting roomChildAgeDisplayList");
            roomChildAgeDisplayList = getResources().getStringArray(R.array.room_child_ages);
		}


        // New fields start in room mode until setFlightChild(true) is called.
        ageDisplayList = roomChildAgeDisplayList;

        setupUi();
    }

    public void clear() {
        childAge=0;
        childOnLap = false;
        tv_childAge.setText("");
        tv_childAge.setVisibility(View.GONE);
        tv_child_age_direction.setVisibility(View.VISIBLE);
    }

    /**
     * Age 1 is handled specially here. Switching to room re-labels it from the room list.
     * Switching to flight clears the age and lap flag, so it must be picked again.
     */
    public void setFlightChild(boolean flight){
		if (flight){
			ageDisplayList = flightChildAgeDisplayList;
		} else {
			ageDisplayList = roomChildAgeDisplayList;
		}
		if (childAge == 1){
			// switching from flight to room: show the room entry for age 1
			if (flightChild && (!flight)){
                tv_childAge.setText(ageDisplayList[1]);
            }
			// switching from room to flight: the age must be picked again
			if (!flightChild && flight){
                clear();
            }
    	}
    	flightChild = flight;
    }

    private void setupUi() {

        enabledTextColor = getResources().getColor(R.color.DarkSlateGray);
        defaultTextColor = getResources().getColor(R.color.DarkGray);

        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.view_child_age_field, this, true);

        // set id
        tv_childNumberLabel = (TextView) view.findViewById(R.id.tv_child_number_label);
        tv_childNumberLabel.setText(mContext.getString(R.string.child_age_label_format, childNumber));
        tv_child_age_direction = (TextView) view.findViewById(R.id.tv_child_age_direction);
        tv_childAge = (TextView) view.findViewById(R.id.tv_child_age);

        this.setOnClickListener(this);

        // The field starts hidden; a caller must call show to make it appear.
        hide();
    }

 /*
  * getters, setters
  */

    public int getChildAge() {
        return childAge;
    }

    /**
     * Reads a picker position. In flight mode, position 1 means age 1 on lap and any position p
     * above 1 means age p - 1, so position 3 gives age 2. In room mode, or at position 0, the age
     * equals the position. The position, not the age, is then passed to showAge.
     */
    public void setChildAgeInfoFromChildAgeIndex(int inChildAgeIndex) {

        Log.d(LOG_TAG, String.format("setChildAgeInfoFromChildAgeIndex, childAgeIndex = %d", inChildAgeIndex));
        int childAgeIndex = inChildAgeIndex;
        childOnLap = false;
        if ((flightChild == true) && (childAgeIndex != 0)) {
            if (childAgeIndex == 1) {
                // flight child of age 1 on lap
                childAge = childAgeIndex;
                childOnLap = true;
            } else {
                childAge = childAgeIndex - 1;
                childOnLap = false;
            }
        } else {
            childAge = childAgeIndex;
        }
        showAge(inChildAgeIndex);
    }

    /**
     * Maps a plain age to a position in the current list. In flight mode age 3 gives position 4,
     * and age 1 gives position 0, so the prompt shows while childAge stays 1. In room mode the
     * position equals the age.
     */
    public void setChildAgeInfoFromRoomChildAge(int roomChildAge) {
        Log.d(LOG_TAG, String.format("setChildAgeInfoFromRoomChildAge, roomChildAge = %d", roomChildAge));
        childAge = roomChildAge;
        childOnLap = false;
        int childAgeIndex = 0;
        if (roomChildAge == 0)
            childAgeIndex = 0;
        else if (roomChildAge > 1) {
            if (flightChild)
                childAgeIndex = roomChildAge + 1;
            else
                childAgeIndex = roomChildAge;
        } else {
            /*
             * roomChildAge ==1
             */
            if (flightChild)
                childAgeIndex = 0;
            else
                childAgeIndex = 1;
        }
        showAge(childAgeIndex);
    }


    /*
     * Age 1 maps to index 1 when on lap, otherwise index 2;
     * ages above 1 map to age + 1.
     */
    public void setChildAgeInfoFromFlightChild(SearchFlightChild fc) {
        // fc must not be null, since toString is called on it for the log.
        Log.d(LOG_TAG, String.format("setChildAgeInfoFromFlightChild, fc = %s", fc.toString()));

        childAge = fc.age;
        childOnLap = false;
        int childAgeIndex = 0;
        if (fc.age == 0) {
            childAgeIndex = 0;
        } else if (fc.age > 1) {
            childAgeIndex = fc.age + 1;
        } else {
            // A lap value of 0 means the child has its own seat and maps to position 2; any other
            // value means on lap and maps to position 1.
            if (fc.lap == 0) {
                childAgeIndex = 2;
            } else {
                childAgeIndex = 1;
                childOnLap = true;
            }
        }


        showAge(childAgeIndex);
    }

    /*
     * Misc dialog methods
     */

    public void showAge(int childAgeIndex) {
        // Positions above 0 display the matching entry of the current list and hide the direction
        // text; the position must be below the list's length. Position 0 or less clears the age
        // and shows the direction text instead.
        if (childAgeIndex > 0) {
            tv_child_age_direction.setVisibility(View.GONE);
            tv_childAge.setText(ageDisplayList[childAgeIndex]);
            tv_childAge.setVisibility(View.VISIBLE);
        } else {
            tv_child_age_direction.setVisibility(View.VISIBLE);
            tv_childAge.setText("");
            tv_childAge.setVisibility(View.GONE);
        }
    }

    /**
     * Reverse of setChildAgeInfoFromChildAgeIndex: in flight mode age 1 on lap gives 1, age 1 off
     * lap gives 2 and age 5 gives 6; in room mode the age is returned unchanged.
     */
    public int getChildAgeIndex() {
        int childAgeIndex;
        if (!flightChild) {
            childAgeIndex = childAge;
        } else {
			/*
			 * 	return picker position which will be sent back to setChildAgeInfoFromChildAgeIndex
			 */
            if (childAge == 0) {
                childAgeIndex = childAge;
            } else if (childAge == 1) {
                if (childOnLap) {
                    childAgeIndex = childAge;
                } else {
                    childAgeIndex = childAge + 1;
                }
            } else {
                childAgeIndex = childAge + 1;
            }
        }
        return childAgeIndex;
    }

    public boolean isChildOnLap() {
        return childOnLap;
    }

    public void hide() {
        this.setVisibility(View.GONE);
    }

    public void show() {
        this.setVisibility(View.VISIBLE);
    }

    /*
	 * opens the child age picker dialog
	 */
    @Override
    public void onClick(View v) {
        // The callback feeds the chosen position back through setChildAgeInfoFromChildAgeIndex,
        // and the arguments give the dialog the current list and the current position to start
        // from.
        NumberDialogFragment numberDialogFragment = NumberDialogFragment.newInstance(1, new NumberDialogFragment.NumberDialogInterface() {
            @Override
            public void selectItem(int data) {
                setChildAgeInfoFromChildAgeIndex(data);
            }
        });
        Bundle args = new Bundle();
        args.putStringArray("display", ageDisplayList);
        args.putInt("childNumber", childNumber);
        args.putInt("childAgeIndex", getChildAgeIndex());
        numberDialogFragment.setArguments(args);
        numberDialogFragment.setRetainInstance(true);
        numberDialogFragment.show(fm, "dialog");
    }
}
