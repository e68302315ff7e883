/*
 * Shows a list of PoiObject places as rows whose layout and fields depend on a category string,
 * matched against the hotel, food, group-buying and cinema string resources. getView inflates a
 * layout only for a fresh row. On every call it then looks the row's views up again, resets the
 * five rating stars, fills the fields the category uses and sets a click handler that opens the
 * place's link in WebActivity. Hotel and food share one layout and one binding branch, and any
 * category other than the four is drawn like a cinema.
 */
package com.altemex.daemon.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.altemex.daemon.R;
import com.altemex.daemon.activity.WebActivity;
import com.altemex.daemon.util.ImageLoadHelper;
import com.altemex.daemon.model.PoiObject;

import java.util.List;

public class PoiAdapter extends BaseAdapter {
	/**
	 * Held by reference, and getCount and getView read it live, so setPoiList or changes to this
	 * list show on the next refresh.
	 */
	private List<PoiObject> poiList;
	private Context context;
	/**
	 * Decides both the row layout and which fields are filled; it is compared by text against
	 * string resources, so a null category falls through to the cinema layout.
	 */
	private String category;

	public PoiAdapter(List<PoiObject> poiList, Context context,
			String category) {
		this.poiList = poiList;
		this.context = context;
		this.category = category;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public List<PoiObject> getPoiList() {
		return poiList;
	}

	public void setPoiList(List<PoiObject> poiList) {
		// Swaps the list only; the view refreshes when notifyDataSetChanged is called on this
		// adapter.
		this.poiList = poiList;
	}

	/**
	 * Sets only the list, leaving context and category unset.
	 */
	public PoiAdapter(List<PoiObject> poiList) {
		this.poiList = poiList;
	}

	@Override
	public int getCount() {
		return poiList.size();
	}

	@Override
	public Object getItem(int position) {
		// Hands back the index itself, boxed as an Integer, not the PoiObject at that index.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The layout is picked only when a row is first inflated, so a recycled row keeps the
		// layout of the category in force when it was made.
		if (convertView == null) {
			if (context.getString(R.string.hotel).equals(category)){
				// 酒店item
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_poi_hotel, null);
			} else if (context.getString(R.string.food).equals(category)){
				// 美食item
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_poi_hotel, null);
			} else if (context.getString(R.string.group_buying).equals(category)){
				// 团购item
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_poi_group_buying, null);
			} else if (context.getString(R.string.cinema).equals(category)){
				// 电影item
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_poi_cinema, null);
			} else {
				// Categories outside the four named ones also get the cinema layout, matching the
				// default binding branch further down.
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_poi_cinema, null);
			}
		}
		LinearLayout ll_item = (LinearLayout) convertView
				.findViewById(R.id.ll_item);
		View item_divide = convertView.findViewById(R.id.item_divide);
		// Only the last row hides its divider; INVISIBLE keeps the space the divider takes, unlike
		// GONE.
		if(position == poiList.size() - 1){
			item_divide.setVisibility(View.INVISIBLE);
		}else{
			// Restores the divider on a recycled row that was last in the list when it was bound
			// before.
			item_divide.setVisibility(View.VISIBLE);
		}
		// A recycled row first unlights the stars of the place it showed before.
		int[] stars = { R.id.poi_start_1, R.id.poi_start_2, R.id.poi_start_3, R.id.poi_start_4, R.id.poi_start_5 };
		for (int star : stars) {
			((ImageView) convertView.findViewById(star)).setImageResource(R.drawable.icon_start_n);
		}
		// Made final so the listener below can capture it; each bind installs a fresh listener, so
		// a recycled row opens the place it now shows.
		final PoiObject poi = poiList.get(position);
		ll_item.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, WebActivity.class);
				intent.putExtra("url", poi.getLink());
				context.startActivity(intent);

			}
		});
		
		// Hotel and food rows share views: image, name, five stars, grade, type, price and
		// distance; only the price text differs below.
		if (context.getString(R.string.hotel).equals(category) || context.getString(R.string.food).equals(category)) {
			// 酒店和美食相同处理
			NetworkImageView iv_poi_pic = (NetworkImageView) convertView
					.findViewById(R.id.iv_poi_pic);
			TextView tv_poi_name = (TextView) convertView
					.findViewById(R.id.tv_poi_name);
			ImageView poi_start_1 = (ImageView) convertView
					.findViewById(R.id.poi_start_1);
			ImageView poi_start_2 = (ImageView) convertView
					.findViewById(R.id.poi_start_2);
			ImageView poi_start_3 = (ImageView) convertView
					.findViewById(R.id.poi_start_3);
			ImageView poi_start_4 = (ImageView) convertView
					.findViewById(R.id.poi_start_4);
			ImageView poi_start_5 = (ImageView) convertView
					.findViewById(R.id.poi_start_5);
			TextView tv_poi_grade = (TextView) convertView
					.findViewById(R.id.tv_poi_grade);
			TextView tv_poi_type = (TextView) convertView
					.findViewById(R.id.tv_poi_type);
			TextView tv_poi_price = (TextView) convertView
					.findViewById(R.id.tv_poi_price);
			TextView tv_poi_distance = (TextView) convertView
					.findViewById(R.id.tv_poi_distance);

			// Loads the small photo URL into the image view, with defaultpic passed for both
			// drawable arguments.
			ImageLoadHelper.loadImage(context, iv_poi_pic, poi.getS_photo_url(), R.drawable.defaultpic, R.drawable.defaultpic);
			// Star k lights when the rating is above k - 1: a rating of 3 passes the checks for
			// stars 1, 2 and 3 and fails at 4, lighting three stars, while 0 or less lights none
			// and anything above 4 lights all five.
			if (poi.getAvg_rating() > 0) {
				poi_start_1.setImageResource(R.drawable.icon_start_a);
			}
			if (poi.getAvg_rating() > 1) {
				poi_start_2.setImageResource(R.drawable.icon_start_a);
			}
			if (poi.getAvg_rating() > 2) {
				poi_start_3.setImageResource(R.drawable.icon_start_a);
			}
			if (poi.getAvg_rating() > 3) {
				poi_start_4.setImageResource(R.drawable.icon_start_a);
			}
			if (poi.getAvg_rating() > 4) {
				poi_start_5.setImageResource(R.drawable.icon_start_a);
			}
			tv_poi_name.setText(poi.getName());
			// Concatenating with "" turns the numeric rating into text for setText.
			tv_poi_grade.setText(poi.getAvg_rating() + "");
			tv_poi_type.setText(poi.getCategories().toString());
			// Hotels show the price label plus the average price; food adds the man_unit string
			// after the number.
			if(context.getString(R.string.hotel).equals(category)){
				tv_poi_price.setText(context.getResources().getString(
								R.string.price)
								+ poi.getAvg_price() );
			}else if(context.getString(R.string.food).equals(category)){
				tv_poi_price.setText(context.getResources().getString(
								R.string.price)
								+ poi.getAvg_price() + context.getResources()
								.getString(R.string.man_unit));
			}
			// A distance of -1 or below is unknown and shows nothing.
			if (poi.getDistance() > -1) {
				// A shown distance is the number, a space and the meter string, so 250 gives "250
				// " followed by that string.
				tv_poi_distance.setText(poi.getDistance() + " "
						+ context.getResources().getString(R.string.meter));
			} else {
				// Clearing is needed so a recycled row does not keep the previous place's
				// distance.
				tv_poi_distance.setText("");
			}

		} else if (context.getString(R.string.group_buying).equals(category)) {
			// Group-buying rows bind the same image, stars, grade and distance as hotels but have
			// no type field, and their price carries no unit.
			NetworkImageView iv_poi_pic = (NetworkImageView) convertView
					.findViewById(R.id.iv_poi_pic);
			TextView tv_poi_name = (TextView) convertView
					.findViewById(R.id.tv_poi_name);
			ImageView poi_start_1 = (ImageView) convertView
					.findViewById(R.id.poi_start_1);
			ImageView poi_start_2 = (ImageView) convertView
					.findViewById(R.id.poi_start_2);
			ImageView poi_start_3 = (ImageView) convertView
					.findViewById(R.id.poi_start_3);
			ImageView poi_start_4 = (ImageView) convertView
					.findViewById(R.id.poi_start_4);
			ImageView poi_start_5 = (ImageView) convertView
					.findViewById(R.id.poi_start_5);
			TextView tv_poi_grade = (TextView) convertView
					.findViewById(R.id.tv_poi_grade);
			TextView tv_poi_price = (TextView) convertView
					.findViewById(R.id.tv_poi_price);
			TextView tv_poi_distance = (TextView) convertView
					.findViewById(R.id.tv_poi_distance);

			ImageLoadHelper.loadImage(context, iv_poi_pic, poi.getS_photo_url(), R.drawable.defaultpic, R.drawable.defaultpic);
			if (poi.getAvg_rating() > 0) {
				poi_start_1.setImageResource(R.drawable.icon_start_a);
			}
			if (poi.getAvg_rating() > 1) {
				poi_start_2.setImageResource(R.drawable.icon_start_a);
			}
			if (poi.getAvg_rating() > 2) {
				poi_start_3.setImageResource(R.drawable.icon_start_a);
			}
			if (poi.getAvg_rating() > 3) {
				poi_start_4.setImageResource(R.drawable.icon_start_a);
			}
			if (poi.getAvg_rating() > 4) {
				poi_start_5.setImageResource(R.drawable.icon_start_a);
			}
			tv_poi_name.setText(poi.getName());
			tv_poi_grade.setText(poi.getAvg_rating() + "");
			tv_poi_price.setText(context.getResources().getString(
					R.string.price)
					+ poi.getAvg_price());
			// Same rule as the hotel branch: only values greater than -1 are shown.
			if (poi.getDistance() > -1) {
				tv_poi_distance.setText(poi.getDistance() + " "
						+ context.getResources().getString(R.string.meter));
			} else {
				tv_poi_distance.setText("");
			}

		} else if (context.getString(R.string.cinema).equals(category)) {
			// Cinema rows have no image or distance and add an address line instead.
			TextView tv_poi_name = (TextView) convertView
					.findViewById(R.id.tv_poi_name);
			ImageView poi_start_1 = (ImageView) convertView
					.findViewById(R.id.poi_start_1);
			ImageView poi_start_2 = (ImageView) convertView
					.findViewById(R.id.poi_start_2);
			ImageView poi_start_3 = (ImageView) convertView
					.findViewById(R.id.poi_start_3);
			ImageView poi_start_4 = (ImageView) convertView
					.findViewById(R.id.poi_start_4);
			ImageView poi_start_5 = (ImageView) convertView
					.findViewById(R.id.poi_start_5);
			TextView tv_poi_grade = (TextView) convertView
					.findViewById(R.id.tv_poi_grade);
			TextView tv_poi_price = (TextView) convertView
					.findViewById(R.id.tv_poi_price);
			TextView tv_poi_address = (TextView) convertView
					.findViewById(R.id.tv_poi_address);
			// An empty or null address hides the line with INVISIBLE, which keeps its space in the
			// row.
			if(!TextUtils.isEmpty(poi.getAddress())){
				tv_poi_address.setVisibility(View.VISIBLE);
				tv_poi_address.setText(poi.getAddress());
			}else{
				tv_poi_address.setVisibility(View.INVISIBLE);
			}

			// Stars follow the same above-(k - 1) rule as the hotel branch.
			if (poi.getAvg_rating() > 0) {
				poi_start_1.setImageResource(R.drawable.icon_start_a);
			}
			if (poi.getAvg_rating() > 1) {
				poi_start_2.setImageResource(R.drawable.icon_start_a);
			}
			if (poi.getAvg_rating() > 2) {
				poi_start_3.setImageResource(R.drawable.icon_start_a);
			}
			if (poi.getAvg_rating() > 3) {
				poi_start_4.setImageResource(R.drawable.icon_start_a);
			}
			if (poi.getAvg_rating() > 4) {
				poi_start_5.setImageResource(R.drawable.icon_start_a);
			}
			tv_poi_name.setText(poi.getName());
			tv_poi_grade.setText(poi.getAvg_rating() + "");
			tv_poi_price.setText(context.getResources().getString(
					R.string.price)
					+ poi.getAvg_price() );

		} else {// 默认显示电影信息

			// Binds exactly like the cinema branch, so categories matched by none of the checks
			// still fill the cinema layout's views.
			TextView tv_poi_name = (TextView) convertView
					.findViewById(R.id.tv_poi_name);
			ImageView poi_start_1 = (ImageView) convertView
					.findViewById(R.id.poi_start_1);
			ImageView poi_start_2 = (ImageView) convertView
					.findViewById(R.id.poi_start_2);
			ImageView poi_start_3 = (ImageView) convertView
					.findViewById(R.id.poi_start_3);
			ImageView poi_start_4 = (ImageView) convertView
					.findViewById(R.id.poi_start_4);
			ImageView poi_start_5 = (ImageView) convertView
					.findViewById(R.id.poi_start_5);
			TextView tv_poi_grade = (TextView) convertView
					.findViewById(R.id.tv_poi_grade);
			TextView tv_poi_price = (TextView) convertView
					.findViewById(R.id.tv_poi_price);
			TextView tv_poi_address = (TextView) convertView
					.findViewById(R.id.tv_poi_address);
			if(!TextUtils.isEmpty(poi.getAddress())){
				tv_poi_address.setVisibility(View.VISIBLE);
				tv_poi_address.setText(poi.getAddress());
			}else{
				tv_poi_address.setVisibility(View.INVISIBLE);
			}

			if (poi.getAvg_rating() > 0) {
				poi_start_1.setImageResource(R.drawable.icon_start_a);
			}
			if (poi.getAvg_rating() > 1) {
				poi_start_2.setImageResource(R.drawable.icon_start_a);
			}
			if (poi.getAvg_rating() > 2) {
				poi_start_3.setImageResource(R.drawable.icon_start_a);
			}
			if (poi.getAvg_rating() > 3) {
				poi_start_4.setImageResource(R.drawable.icon_start_a);
			}
			if (poi.getAvg_rating() > 4) {
				poi_start_5.setImageResource(R.drawable.icon_start_a);
			}
			tv_poi_name.setText(poi.getName());
			tv_poi_grade.setText(poi.getAvg_rating() + "");
			tv_poi_price.setText(context.getResources().getString(
					R.string.price)
					+ poi.getAvg_price());

		}
		// The same view is returned whether freshly inflated or recycled; no holder is stored, so
		// every call repeats the findViewById lookups.
		return convertView;
	}

}
