/*
 * Binds CourseItem rows into one fixed row layout: a title with the room name, a red
 * remaining-seat line, and a progress bar showing used/total seats and the usage percent. Unless
 * type is "2", a red time or holiday note is appended to the title. Each row view carries a
 * CourseViewHolder as its tag, so recycled rows reuse views already looked up. currentHolder is a
 * shared field that getView overwrites on every call, so it only refers to the row being bound
 * during that call.
 */
package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import util.AppUtil;
import app.util.StringUtil;
import jalvidor.model.CourseItem;
import jalvidor.slpck.kwangwoon.R;
import jalvidor.slpck.kwangwoon.util.TextProgressBar;

import java.util.ArrayList;

public final class CourseListAdapter extends ArrayAdapter {

	public final Context context;
	public final ArrayList<CourseItem> items; // 리스트 아이템
	public final int layoutRes;
	public final LayoutInflater inflater; // 리스트 아이템 인플라이터

	public String progressMode = "";

	/**
	 * Reassigned at the start of each getView call; it does not track any one row after that call
	 * returns.
	 */
	public CourseViewHolder currentHolder = null; // 현재 항목의 뷰홀더

	public String type = "";

	/**
	 * Its fields start null and are filled by findViewById on first use, then kept for as long as
	 * the row view is recycled.
	 */
	public final class CourseViewHolder {
		public TextView titleText = null;
		public TextView detailText = null;
		public TextProgressBar progressBar = null;
		public final View root;
		public CourseViewHolder(View root) {
			this.root = root;
		}
		/**
		 * The bar is looked up and styled only on the first call for a row view. Later calls
		 * return the cached bar, so the drawable and gray text color are applied once per row
		 * view, not once per bind.
		 */
		public TextProgressBar getProgressBar() {
			if (this.progressBar == null) {
				this.progressBar = (TextProgressBar) this.root.findViewById(R.id.course_ing_progress);
				if( progressMode.equals("0") ) {
					this.progressBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.progress_horizontal_holo_nobg));
				}
				this.progressBar.setTextColor("#666666");

			}
			return this.progressBar;
		}
	}

	/**
	 * 어댑터 생성자
	 *
	 * @param act
	 *            부모 Activity
	 * @param objects  해당 리스트 아이템 ArrayList
	 * @param type  목록 유형
	 */
	public CourseListAdapter(Activity act, ArrayList objects, String type) {
		// The layout is fixed to list_item_course_ing. The same list goes to super and into items,
		// so getCount and getView read the list the base adapter holds.
		super(act, R.layout.list_item_course_ing, objects);

		this.context = act;
		this.layoutRes = R.layout.list_item_course_ing;

		// 이 context 로 xml 을 전개한다.
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		this.items = objects;
		// Because this is set here, a bar styled later by getProgressBar gets the no-background
		// drawable unless progressMode is changed first.
		this.progressMode = "0";
		this.type = type;			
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
		// The id comes from the item's hashCode, not its position, so it follows CourseItem's
		// hashCode.
		return items.get(position).hashCode();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		Log.i("MIN", "position : " + position);

		// A null convertView means a new row: inflate it and attach a fresh holder as its tag.
		// Otherwise the row is recycled and its holder is read back from the tag.
		if (convertView == null) {
			convertView = this.inflater.inflate(layoutRes, null);
			currentHolder = new CourseViewHolder(convertView);
			convertView.setTag(currentHolder);
		} else {
			currentHolder = (CourseViewHolder) convertView.getTag();
		}
		
		// useRate is parsed as a double and truncated toward zero, e.g. "42.9" gives 42. A
		// non-numeric value throws.
		final int usePercent = (int)Double.parseDouble(items.get(position).useRate);
		
		// The time shows holidayMsg when chkHoliday is "Y". Otherwise timeStart and timeEnd are
		// converted from HHmm to HH:mm, e.g. "0930" and "1800" give "09:30 ~ 18:00". It is wrapped
		// in red on a new line.
		final String timeHtml = StringUtil.concat( "<br> <font color=#ff0000> (", items.get(position).chkHoliday.equals("Y") ? items.get(position).holidayMsg : AppUtil.changeDateFormat(items.get(position).timeStart, "HHmm", "HH:mm") + " ~ " + AppUtil.changeDateFormat(items.get(position).timeEnd, "HHmm", "HH:mm") , ") </font>");

		// Type "2" shows the room name only. Every other type appends timeHtml. Both go through
		// Html.fromHtml, so markup inside roomName is rendered, not shown as text.
		if( type.equals("2")) {
			
			if (currentHolder.titleText == null) {
				currentHolder.titleText = (TextView) currentHolder.root.findViewById(R.id.course_ing_title);
			}
			currentHolder.titleText.setText(Html.fromHtml(items.get(position).roomName));
			
		} else {
			
			if (currentHolder.titleText == null) {
				currentHolder.titleText = (TextView) currentHolder.root.findViewById(R.id.course_ing_title);
			}
			currentHolder.titleText.setText(Html.fromHtml(items.get(position).roomName + timeHtml));
		}

		if (currentHolder.detailText == null) {
			currentHolder.detailText = (TextView) currentHolder.root.findViewById(R.id.course_ing_detail_text);
		}
		currentHolder.detailText.setText(Html.fromHtml("<font color=#ff0000> " + items.get(position).remainSeat + "</font>"));
		
		// Text and progress are set on every bind because a recycled bar still holds the previous
		// row's values. The color here is applied after the first-call color set in
		// getProgressBar.
		currentHolder.getProgressBar().setText(items.get(position).useSeat + "/" + items.get(position).totalSeat);
		// usePercent is the truncated useRate, e.g. "42.9" sets the progress to 42.
		currentHolder.getProgressBar().setProgress(usePercent);
		currentHolder.getProgressBar().setTextColor("WHITE");
		return convertView;
	}

}
