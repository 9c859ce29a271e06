/*
 * Binds each SeatItem to a row with title, period and state text, and for seat type "1" it also
 * fills the seat text. The constructor keeps the layout id and the list and takes an inflater from
 * the context. Row views are recycled with a tagged holder whose text views are found once and
 * cached.
 */
package app.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import jalvidor.slpck.kwangwoon.R;

import jalvidor.model.SeatItem;

import java.util.ArrayList;
import java.util.List;

public final class SeatInfoAdapter extends ArrayAdapter {

	public int layoutResId = 0;
	public ArrayList<SeatItem> items = null;
	public LayoutInflater inflater = null;

	/**
	 * Must be set before rows are bound; getView compares it with "1" to decide whether the seat
	 * field is filled and shown.
	 */
	public String seatType;

	public SeatInfoViewHolder holder = null;

	public SeatInfoAdapter(Context context, int textViewResourceId, List objects) {
		super(context, textViewResourceId, objects);
		this.layoutResId = textViewResourceId;
		// The list is cast to ArrayList, so passing any other List implementation fails here with
		// a ClassCastException.
		this.items = (ArrayList<SeatItem>) objects;
		this.inflater = LayoutInflater.from(context);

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

		String type = this.seatType;

		ArrayList<SeatItem> listItem = items;
		Log.i("AppLog", "position : " + position);

		// New rows get a fresh holder as their tag; recycled rows reuse it, so each text view is
		// looked up once per row view.
		if (convertView == null) {

			convertView = inflater.inflate(layoutResId, null);

			SeatInfoViewHolder holder = new SeatInfoViewHolder();
			holder.titleText = null;
			holder.seatText = null;
			holder.periodText = null;
			holder.stateText = null;
			holder.rowView = convertView;

			this.holder = holder;

			convertView.setTag(holder);
		} else {
			this.holder = (SeatInfoViewHolder)convertView.getTag();
		}

		Log.i("SeatLog", "Type : " + type);

		if (this.holder.titleText == null) this.holder.titleText = (TextView)this.holder.rowView.findViewById(R.id.txt_item_title);
		this.holder.titleText.setText(listItem.get(position).title);

		if (this.holder.periodText == null) this.holder.periodText = (TextView)this.holder.rowView.findViewById(R.id.txt_period);
		this.holder.periodText.setText(listItem.get(position).period);

		if (this.holder.stateText == null) this.holder.stateText = (TextView)this.holder.rowView.findViewById(R.id.txt_status);
		this.holder.stateText.setText(listItem.get(position).state);

		// Only type "1" fills and shows the seat field; for other types that view is left as the
		// layout, or an earlier bind of this recycled row, set it.
		if (type.equals("1")) {
			if (this.holder.seatText == null) this.holder.seatText = (TextView)this.holder.rowView.findViewById(R.id.txt_seat);
			this.holder.seatText.setVisibility(View.VISIBLE);

			if (this.holder.seatText == null) this.holder.seatText = (TextView)this.holder.rowView.findViewById(R.id.txt_seat);
			this.holder.seatText.setText(listItem.get(position).seat);

			Log.i("SeatLog", "SeatInfo : " + listItem.get(position).seat);
		}

		return convertView;
	}

	public final class SeatInfoViewHolder {
		public View rowView;
		public TextView titleText;
		public TextView stateText;
		public TextView seatText;
		public TextView periodText;
	}
}
