/*
 * Binds SeatItem rows into a seat-history list. When type is "1", a row shows the title, the
 * detail and seatInfo in the status view. Other types choose by statusCode: "5" hides the status
 * text and shows a cancel button, while "7" and all other codes show statusName and hide the
 * cancel action. Clicking cancel does something only when type is "2". It writes the row's
 * reserveKey and a confirmation message into the MySeatHistory activity, then calls showDialog(0).
 * Each row view keeps its SeatViewHolder as its tag, and views are looked up once and cached.
 */
package app.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import jalvidor.model.SeatItem;
import jalvidor.slpck.kwangwoon.MySeatHistory;
import jalvidor.slpck.kwangwoon.R;

import java.util.ArrayList;

public final class SeatHistoryAdapter extends ArrayAdapter {

	public final ArrayList<SeatItem> items; // 리스트 아이템
	/**
	 * Kept as the concrete MySeatHistory so the cancel click can set its reserveKey and message
	 * fields and call showDialog on it.
	 */
	public final MySeatHistory activity;
	public final int layoutRes;
	public final LayoutInflater inflater; // 리스트 아이템 인플라이터

	public SeatViewHolder currentHolder = null; // 현재 항목의 뷰홀더
	/**
	 * Selects the binding path: "1" takes the early-return branch in getView, and the cancel click
	 * acts only when this is "2".
	 */
	public String type = "";

	public final class SeatViewHolder {
		public TextView title = null;
		public TextView statusView = null;
		public LinearLayout actionLayout = null;
		public TextView seatInfo = null;
		public ImageView cancelButton = null;
		public View root;
		/**
		 * Looks up the status view on first call and caches it, so getView can use it without its
		 * own null check.
		 */
		public TextView getStatusView() {
			if (this.statusView == null) {
				// 상태 표시 TextView
				this.statusView = (TextView) this.root.findViewById(R.id.seat_status);
			}
			return this.statusView;
		}
	}

	/**
	 * 어댑터 생성자
	 *
	 * @param act
	 *            부모 Activity
	 * @param textViewResourceId
	 *            항목 레이아웃 리소스 ID
	 * @param objects
	 *            해당 리스트 아이템 ArrayList
	 * @param type
	 *            목록 유형
	 */
	public SeatHistoryAdapter(MySeatHistory act, int textViewResourceId, ArrayList objects, String type) {
		// The same list goes to super and into items, so counts and binding read the list the base
		// adapter holds.
		super(act, textViewResourceId, objects);

		this.layoutRes = textViewResourceId;
		this.activity = act;

		// 이 context 로 xml 을 전개한다.
		this.inflater = (LayoutInflater) activity.
				getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		this.items = objects;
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
		return (long) items.get(position).hashCode();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		Log.i("MIN", "position : " + position);

		// New rows get a fresh holder stored as the tag. Recycled rows read their holder back,
		// with whatever views it has already cached.
		if (convertView == null) {

			convertView = this.inflater.inflate(layoutRes, null);
			// convertView 가 null 일 때는 새로 뷰를 생성하지
			currentHolder = new SeatViewHolder();
			currentHolder.root = convertView;
			convertView.setTag(currentHolder);
		} else {
			currentHolder = (SeatViewHolder) convertView.getTag();
		}

		// This local copy only drives the branch below. The click listener reads this.type when
		// clicked, not this value.
		final String type = this.type;

		Log.i("SH", "Type : " + type);

		// Type "1" returns early and never touches actionLayout, so the cancel action keeps its
		// existing visibility.
		if( type.equals("1")) {

			if (currentHolder.title == null) {
				currentHolder.title = (TextView) currentHolder.root.findViewById(R.id.title);
			}
			currentHolder.title.setText(items.get(position).title);

			if (currentHolder.seatInfo == null) {
				currentHolder.seatInfo = (TextView) currentHolder.root.findViewById(R.id.item_seat_seatinfo);
			}

			currentHolder.seatInfo.setText(items.get(position).detail);

			if (currentHolder.statusView == null) {
				currentHolder.statusView = (TextView) currentHolder.root.findViewById(R.id.seat_status);
			}
			currentHolder.statusView.setVisibility(View.VISIBLE);
			if (currentHolder.statusView == null) {
				currentHolder.statusView = (TextView) currentHolder.root.findViewById(R.id.seat_status);
			}
			// On this path the status view shows seatInfo, not statusName.
			currentHolder.statusView.setText(items.get(position).seatInfo);
			Log.i("SH", "SeatInfo : " + items.get(position).seatInfo);

			return convertView;

		}

		if (currentHolder.title == null) {
			currentHolder.title = (TextView) currentHolder.root.findViewById(R.id.title);
		}
		currentHolder.title.setText(items.get(position).title);

		if (currentHolder.seatInfo == null) {
			currentHolder.seatInfo = (TextView) currentHolder.root.findViewById(R.id.item_seat_seatinfo);
		}

		currentHolder.seatInfo.setText(items.get(position).detail);

		// Status "5" swaps the status text for the cancel action.
		if (items.get(position).statusCode.equals("5")) {

			Log.i("MyTag", "status_name(1): " + items.get(position).statusName);

			currentHolder.getStatusView().setVisibility(View.GONE);

			if (currentHolder.actionLayout == null) {
				currentHolder.actionLayout = (LinearLayout) currentHolder.root.findViewById(R.id.seat_status_action);
			}
			currentHolder.actionLayout.setVisibility(View.VISIBLE);

			if (currentHolder.cancelButton == null) {
				currentHolder.cancelButton = (ImageView) currentHolder.root.findViewById(R.id.seat_cancel);
			}


			// A new listener is set on each bind and replaces the old one. A recycled button
			// therefore uses the position of the row now shown.
			currentHolder.cancelButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

					// For any type other than "2", the click does nothing.
					if (SeatHistoryAdapter.this.type.equals("2")) {

						final String reserveKey = items.get(position).reserveKey;
						// "Y" warns that all members are cancelled and "N" that only the user is.
						// An empty or other value leaves activity.message as it was.
						final String cancellFlag = items.get(position).cancelFlag;
						// Both reserveKey and message are written before showDialog(0), so the
						// activity holds this row's values when the dialog is requested.
						activity.reserveKey = reserveKey;

						if (!cancellFlag.equals("")) {
							if (cancellFlag.equals("Y")) {
								activity.message = "예약 구성원 전체 예약이 취소됩니다. 예약을  취소 하시겠습니까?";
							} else if (cancellFlag.equals("N")) {
								activity.message = "예약 구성원 중 본인만 예약 취소 됩니다. 예약을  취소 하시겠습니까?";
							}

						}

						activity.showDialog(0);

						Log.i("SH", items.get(position).reserveKey);
						Log.i("SH", items.get(position).id);
				}
			}
			});

		} else if( items.get(position).statusCode.equals("7")) {

			// Status "7" shows the status name and hides the cancel action a recycled row may show.
			currentHolder.getStatusView().setVisibility(View.VISIBLE);
			if (currentHolder.actionLayout == null) {
				currentHolder.actionLayout = (LinearLayout) currentHolder.root.findViewById(R.id.seat_status_action);
			}
			currentHolder.actionLayout.setVisibility(View.GONE);
			currentHolder.getStatusView().setText(items.get(position).statusName);

		}else {

			currentHolder.getStatusView().setVisibility(View.VISIBLE);
			if (currentHolder.actionLayout == null) {
				currentHolder.actionLayout = (LinearLayout) currentHolder.root.findViewById(R.id.seat_status_action);
			}

			// Hidden here because a recycled row last bound with status "5" could still be showing
			// the cancel action.
			currentHolder.actionLayout.setVisibility(View.GONE);
			// 이 상태 코드들에 대한 별도 처리는 없다
			if (items.get(position).seatInfo.equals("2")) {
			} else if (items.get(position).seatInfo.equals("4")) {
			}else if (items.get(position).seatInfo.equals("1")) {
			}
			// Set on every bind so a recycled row does not keep the previous row's status name.
			currentHolder.getStatusView().setText(items.get(position).statusName);

			Log.i("MyTag", "status_name: " + items.get(position).statusName);
		}

		return convertView;
	}
}
