/*
 * Starts the reservation screen for a clicked free slot in a three-slot row. It takes the start
 * and end times from the first eight characters of the row's time string. It adds the room, the
 * adapter's group and date unchanged, and the top visible row. It then launches
 * StudyRoomReserveInsert and finishes the parent activity.
 */
package app.adapter;

import android.content.Intent;
import android.util.Log;
import android.view.View;

import jalvidor.slpck.kwangwoon.StudyRoomReserveInsert;

public final class ThreeSlotClickListener implements View.OnClickListener {
	public final ThreeSlotRoomAdapter adapter;
	public final int roomNumber;
	public final int slotIndex;

	public ThreeSlotClickListener(ThreeSlotRoomAdapter adapter, int roomNumber, int slotIndex) {
		this.adapter = adapter;
		this.roomNumber = roomNumber;
		this.slotIndex = slotIndex;
	}

	@Override
	public void onClick(View view) {
		Log.i("AppLog", "selRoom " + roomNumber + " time : " + adapter.items.get(slotIndex).time.substring(0, 4));
		Log.i("AppLog", "selRoom " + roomNumber + " time : " + adapter.items.get(slotIndex).time.substring(4, 8));
		Intent intent = null;
		int scrollY = adapter.listView.getFirstVisiblePosition();
		Log.i("AppLog", "scollY : " + scrollY);
		// For a time of "09001000", start is "0900" and end is "1000"; a string shorter than eight
		// characters makes substring throw.
		String startTime = adapter.items.get(slotIndex).time.substring(0, 4);
		String endTime = adapter.items.get(slotIndex).time.substring(4, 8);
		intent = new Intent(adapter.activity, StudyRoomReserveInsert.class);
		intent.putExtra("ROOMNUM", Integer.toString(roomNumber));
		intent.putExtra("ROOMGB", adapter.roomGroup);
		intent.putExtra("SYSDATE", adapter.sysDate);
		intent.putExtra("STARTTIME", startTime);
		intent.putExtra("ENDTIME", endTime);
		intent.putExtra("SCROLLY", Integer.toString(scrollY));
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		adapter.parentActivity.startActivity(intent);
		adapter.parentActivity.finish();
	}
}
