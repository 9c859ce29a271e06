/*
 * Starts the reservation screen for a clicked free slot in a four-slot row. It reads that row's
 * time from the adapter and packs an Intent for StudyRoomReserveInsert with the room, the fixed
 * group code "4", the adapter's group, the start time and the date with dots removed. It then
 * launches the Intent and finishes the parent activity.
 */
package app.adapter;

import android.content.Intent;
import android.util.Log;
import android.view.View;

import jalvidor.slpck.kwangwoon.StudyRoomReserveInsert;

public final class FourSlotClickListener implements View.OnClickListener {
	public final FourSlotRoomAdapter adapter;
	public final int roomNumber;
	/**
	 * Row position in adapter.items, passed from getView; it selects the row whose time is read,
	 * not a room column.
	 */
	public final int slotIndex;

	public FourSlotClickListener(FourSlotRoomAdapter adapter, int roomNumber, int slotIndex) {
		this.adapter = adapter;
		this.roomNumber = roomNumber;
		this.slotIndex = slotIndex;
	}

	@Override
	public void onClick(View view) {
		adapter.selectedRoom = Integer.toString(roomNumber);
		// Index of the top visible row, not a pixel offset; it is sent as a string under SCROLLY.
		int scrollY = this.adapter.listView.getFirstVisiblePosition();
		String time;
		String startTime;
		Intent intent = null;
		time = adapter.items.get(slotIndex).time;

		startTime = time.substring(0, 4);

		Log.i("AppLog", "scollY : " + scrollY);

		intent = new Intent(adapter.activity, StudyRoomReserveInsert.class);

		intent.putExtra("ROOMNUM", adapter.selectedRoom);
		intent.putExtra("ROOMGB", "4");
		intent.putExtra("ROOMGB_ab", adapter.roomGroup);
		intent.putExtra("STARTTIME", startTime);
		String sysDate = adapter.sysDate.replace(".", "");
		intent.putExtra("SYSDATE", sysDate);
		intent.putExtra("SCROLLY", Integer.toString(scrollY));
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		adapter.parentActivity.startActivity(intent);
		adapter.parentActivity.finish();
	}
}
