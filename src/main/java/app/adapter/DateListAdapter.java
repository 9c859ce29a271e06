package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import jalvidor.model.DateEntry;
import jalvidor.slpck.kwangwoon.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter whose rows show a title and the entry's insertDate, reformatted with dots.
 */
public final class DateListAdapter extends ArrayAdapter {

	public ArrayList<DateEntry> items; // 리스트 아이템
	public int layoutRes;
	public LayoutInflater inflater; // 리스트 아이템 인플라이터

	public DateViewHolder currentHolder = null; // 현재 항목의 뷰홀더

	public final class DateViewHolder {
		public TextView titleText = null;
		public TextView dateText = null;
		public View root = null;

		public DateViewHolder(){}
	}

	/**
	 * 어댑터 생성자
	 *
	 * @param context
	 *            부모 Activity
	 * @param textViewResourceId
	 *            항목 레이아웃 리소스 ID
	 * @param objects
	 *            해당 리스트 아이템 ArrayList
	 */
	public DateListAdapter(Context context, int textViewResourceId, List objects) {
		super(context, textViewResourceId, objects);
		items = (ArrayList) objects; layoutRes = textViewResourceId; inflater = LayoutInflater.from(context);
	}

	@Override
	public int getViewTypeCount() {

		return 1;
	}

	@Override
	public int getItemViewType(int position) {

		return 1;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public long getItemId(int position) {
		// The row id is the item's hashCode, so equal items share an id.
		return (long) items.get(position).hashCode();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// A new row gets a holder stored as its tag. A recycled row must carry one.
		if (convertView == null) {
			convertView = this.inflater.inflate(layoutRes, null);
			currentHolder = new DateViewHolder();
			currentHolder.root = convertView;
			convertView.setTag(currentHolder);
		} else {
			currentHolder = (DateViewHolder) convertView.getTag();
		}
		

		if (currentHolder.titleText == null) {

			currentHolder.titleText = (TextView) currentHolder.root.findViewById(R.id.item_date_title);
		}
		currentHolder.titleText.setText(items.get(position).title);


		// insertDate needs at least 8 characters, or substring throws
		// StringIndexOutOfBoundsException. Anything past 8 is dropped, e.g. "12345678" becomes
		// "1234.56.78".
		String dateStr = items.get(position).insertDate;
		dateStr = dateStr.substring(0, 4) + "." + dateStr.substring(4, 6) + "." + dateStr.substring(6, 8);
		
		if (currentHolder.dateText == null) {
			currentHolder.dateText = (TextView) currentHolder.root.findViewById(R.id.item_date_date);
		}
		currentHolder.dateText.setText(dateStr);
		
		return convertView;
	}
	
}
