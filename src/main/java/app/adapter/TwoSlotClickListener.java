/*
 * Starts the reservation screen for a clicked free slot in a two-slot row, sending the room,
 * group, date, start time and top visible row. It leaves the parent activity running, unlike the
 * other slot listeners.
 */
package app.adapter;

import android.content.Intent;
import android.view.View;

import jalvidor.slpck.kwangwoon.StudyRoomReserveInsert;

public final class TwoSlotClickListener implements View.OnClickListener {

	public final TwoSlotRoomAdapter adapter;
	public final int slotIndex;
	public final int roomNumber;

	/**
	 * Arguments come position first, then room number, the reverse of the three- and four-slot
	 * listeners.
	 */
	public TwoSlotClickListener(TwoSlotRoomAdapter adapter, int slotIndex, int roomNumber) {
		this.adapter = adapter;
		this.slotIndex = slotIndex;
		this.roomNumber = roomNumber;
	}

	@Override
	public void onClick(View view) {
		String startTime = adapter.items.get(slotIndex).time.substring(0, 4);

		int scrollY = adapter.listView.getFirstVisiblePosition();

		Intent intent = new Intent(adapter.activity, StudyRoomReserveInsert.class);
		intent.putExtra("ROOMNUM", Integer.toString(roomNumber));
		intent.putExtra("ROOMGB", adapter.roomGroup);
		intent.putExtra("SYSDATE", adapter.sysDate);
		intent.putExtra("STARTTIME", startTime);
		intent.putExtra("SCROLLY", Integer.toString(scrollY));
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		adapter.parentActivity.startActivity(intent);
	}
}
