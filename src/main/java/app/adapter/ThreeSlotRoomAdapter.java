/*
 * Binds one row per RoomSlot in a three-room time grid, showing the start–end time and three room
 * images styled by each room's status string. A view holder kept as the row tag caches child
 * views. Free rooms get a ThreeSlotClickListener holding the column's room number and the row
 * position. That listener later reads items, listView, activity, roomGroup and sysDate from this
 * adapter, so those fields must be set first.
 */
package app.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import jalvidor.slpck.kwangwoon.R;
import jalvidor.slpck.kwangwoon.StudyRoomMap;

import jalvidor.model.RoomSlot;
import util.AppUtil;

import java.util.ArrayList;
import java.util.List;

public final class ThreeSlotRoomAdapter extends ArrayAdapter {

	public StudyRoomMap activity;
	public StudyRoomMap parentActivity;
	public ListView listView;

	public int layoutResId = 0;
	public ArrayList<RoomSlot> items = null;
	public LayoutInflater inflater = null;

	/**
	 * Room numbers of the three image columns, handed to each free slot's listener.
	 */
	public int slot1RoomNumber = 0;
	public int slot2RoomNumber = 0;
	public int slot3RoomNumber = 0;

	public String roomGroup;
	public String sysDate;

	/**
	 * Holder of the last bound row; it is replaced on every getView call.
	 */
	public ThreeSlotViewHolder holder = null;

	/**
	 * Callers must assign items, inflater and layoutResId before use; the constructor leaves them
	 * unset, and getCount and getView read them.
	 */
	public ThreeSlotRoomAdapter(Context context, int textViewResourceId, List objects) {
		super(context, textViewResourceId, objects);

	}

	public int getViewTypeCount() {
		return 1;
	}

	public int getItemViewType(int position) {
		return 1;
	}

	@Override
	public int getCount() {
		return this.items.size();
	}

	@Override
	public long getItemId(int position) {
		return this.items.get(position).hashCode();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ArrayList<RoomSlot> listItem = items;

		// A holder is inflated and tagged once per new row view; recycled views reuse their tagged
		// holder.
		if (convertView == null) {

			convertView = inflater.inflate(layoutResId, null);

			ThreeSlotViewHolder holder = new ThreeSlotViewHolder();
			holder.timeText = null;
			holder.slot1Image = null;
			holder.slot2Image = null;
			holder.slot3Image = null;
			holder.rowView = convertView;

			this.holder = holder;

			convertView.setTag(holder);
		} else {
			this.holder = (ThreeSlotViewHolder) convertView.getTag();
		}

		String temp = "";

		temp = listItem.get(position).time;
		String startTime = "";
		String endTime = "";
		// Start is the first four characters and end is the rest, e.g. "13001400" gives "1300" and
		// "1400", before AppUtil.changeDateFormat turns HHmm into HH:mm.
		startTime = temp.substring(0, 4);
		endTime = temp.substring(4);
		startTime = AppUtil.changeDateFormat(startTime, "HHmm", "HH:mm");
		endTime = AppUtil.changeDateFormat(endTime, "HHmm", "HH:mm");

		if (this.holder.timeText == null) this.holder.timeText = (TextView)this.holder.rowView.findViewById(R.id.txt_start_end_time);
		this.holder.timeText.setText(startTime + " ~ " + endTime);

		temp = listItem.get(position).slot1Status;

		// Visibility and listener are reset so a recycled row does not keep a hidden state or a
		// stale listener from its previous position.
		this.holder.getSlot1Image().setVisibility(View.VISIBLE);
		this.holder.getSlot1Image().setOnClickListener(null);
		// Status "5" and "7" select two fixed drawables without a listener, "10" hides the image,
		// and any other value shows pmt_5 and is clickable.
		if (temp.equals("5")) {
			this.holder.getSlot1Image().setBackgroundResource(R.drawable.pmt_3);
		} else if (temp.equals("7")) {
			this.holder.getSlot1Image().setBackgroundResource(R.drawable.pmt_1);
		} else if (temp.equals("10")) {
			this.holder.getSlot1Image().setVisibility(View.INVISIBLE);
		} else {
			this.holder.getSlot1Image().setBackgroundResource(R.drawable.pmt_5);
			this.holder.getSlot1Image().setOnClickListener(new ThreeSlotClickListener(this, this.slot1RoomNumber, position));
		}

		temp = listItem.get(position).slot2Status;

		Log.i("MyTag", "temp2: " + temp);

		this.holder.getSlot2Image().setVisibility(View.VISIBLE);
		this.holder.getSlot2Image().setOnClickListener(null);
		if (temp.equals("5")) {
			this.holder.getSlot2Image().setBackgroundResource(R.drawable.pmt_3);
		} else if (temp.equals("7")) {
			this.holder.getSlot2Image().setBackgroundResource(R.drawable.pmt_1);
		} else if (temp.equals("10")) {
			this.holder.getSlot2Image().setVisibility(View.INVISIBLE);
		} else {
			this.holder.getSlot2Image().setBackgroundResource(R.drawable.pmt_5);
			this.holder.getSlot2Image().setOnClickListener(new ThreeSlotClickListener(this, this.slot2RoomNumber, position));
		}


		temp = listItem.get(position).slot3Status;

		this.holder.getSlot3Image().setVisibility(View.VISIBLE);
		this.holder.getSlot3Image().setOnClickListener(null);
		// The third column returns from every branch, which ends the bind.
		if (temp.equals("5")) {
			this.holder.getSlot3Image().setBackgroundResource(R.drawable.pmt_3);
			return convertView;
		} else if (temp.equals("7")) {
			this.holder.getSlot3Image().setBackgroundResource(R.drawable.pmt_1);
			return convertView;
		} else if (temp.equals("10")) {
			this.holder.getSlot3Image().setVisibility(View.INVISIBLE);
			return convertView;
		} else {
			this.holder.getSlot3Image().setBackgroundResource(R.drawable.pmt_5);
			this.holder.getSlot3Image().setOnClickListener(new ThreeSlotClickListener(this, this.slot3RoomNumber, position));
			return convertView;
		}
	}

	public final class ThreeSlotViewHolder {
		public View rowView;
		public TextView timeText;
		public ImageView slot1Image;
		public ImageView slot2Image;
		public ImageView slot3Image;

		/**
		 * Finds the image under rowView on first call and caches it; rowView must be set before
		 * that first call.
		 */
		public ImageView getSlot1Image() {
			if (this.slot1Image == null) this.slot1Image = (ImageView)this.rowView.findViewById(R.id.slot1Image);

			return this.slot1Image;
		}

		public ImageView getSlot2Image() {
			if (this.slot2Image == null) this.slot2Image = (ImageView)this.rowView.findViewById(R.id.slot2Image);

			return this.slot2Image;
		}

		public ImageView getSlot3Image() {
			if (this.slot3Image == null) this.slot3Image = (ImageView)this.rowView.findViewById(R.id.slot3Image);

			return this.slot3Image;
		}
	}
}
