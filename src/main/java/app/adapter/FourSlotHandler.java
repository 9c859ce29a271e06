/*
 * Handler that holds a FourSlotRoomAdapter; its message callback reads neither the message
 * contents nor that adapter.
 */
package app.adapter;

import android.os.Handler;
import android.os.Message;

public final class FourSlotHandler extends Handler {
	public final FourSlotRoomAdapter adapter;

	public FourSlotHandler(FourSlotRoomAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void handleMessage(Message msg) {
		// Every message ends in a NullPointerException
		throw new NullPointerException();
	}
}
