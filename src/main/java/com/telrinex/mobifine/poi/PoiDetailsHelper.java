/*
 * Fills a POI detail header with one POI's data. The two populatePoiDetails overloads differ in
 * where they look the views up, inside a given view or in the activity's own layout. Both store
 * the views in static fields, which the private initFields then reads, so it is reached only
 * through an overload, and each call replaces the views left by the previous one. initFields
 * either reduces the header to the title or shows each optional group only when its value is
 * present, using getDistance to turn the distance into display text.
 */
package com.telrinex.mobifine.poi;

import android.app.Activity;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RatingBar;
import android.widget.TextView;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.telrinex.mobifine.R;
import com.telrinex.mobifine.rest.ws.poi.POI;

import java.text.DecimalFormat;
import java.text.MessageFormat;

public class PoiDetailsHelper {

	/**
	 * Static view references shared by both overloads and initFields. They point at the views of
	 * the most recent populatePoiDetails call and keep those views referenced until the next call.
	 */
	private static TextView sectionHeader;
	private static TextView title, ratingNumber, tel, info, fax, email,
			webSite, distance, address;
	private static RatingBar ratingBar;
	private static ImageButton phoneButton;
	private static ViewGroup telGroup, faxGroup, emailGroup, webSiteGroup,
			distanceGroup, infoGroup, ratingBarGroup, addressGroup;

	/**
	 * Looks the views up inside the given view, such as an inflated list header. Unlike the
	 * activity overload, it leaves the section header visible, so the review count that initFields
	 * sets there is shown.
	 */
	public static void populatePoiDetails(final POI selectedFavorite,
			final Activity activity, View view,
			final RuntimeExceptionDao<POI, Integer> favoriteDao) {

		title = (TextView) view.findViewById(R.id.poi_list_header_title);
		ratingNumber = (TextView) view
				.findViewById(R.id.poi_list_header_ratings_number);
		ratingBar = (RatingBar) view.findViewById(R.id.poi_list_header_rating_bar);
		phoneButton = (ImageButton) view
				.findViewById(R.id.poi_list_header_phone_button);
		tel = (TextView) view.findViewById(R.id.poi_list_header_phone);
		fax = (TextView) view.findViewById(R.id.poi_list_header_fax);
		email = (TextView) view.findViewById(R.id.poi_list_header_email);
		webSite = (TextView) view.findViewById(R.id.poi_list_header_website);
		distance = (TextView) view.findViewById(R.id.poi_list_header_distance);
		address = (TextView) view.findViewById(R.id.poi_list_header_address);
		info = (TextView) view.findViewById(R.id.poi_list_header_info);
		telGroup = (ViewGroup) view
				.findViewById(R.id.poi_list_header_phone_layout);
		faxGroup = (ViewGroup) view
				.findViewById(R.id.poi_list_header_fax_layout);
		emailGroup = (ViewGroup) view
				.findViewById(R.id.poi_list_header_email_layout);
		webSiteGroup = (ViewGroup) view
				.findViewById(R.id.poi_list_header_website_layout);
		distanceGroup = (ViewGroup) view
				.findViewById(R.id.poi_list_header_distance_layout);
		infoGroup = (ViewGroup) view
				.findViewById(R.id.poi_list_header_info_layout);
		sectionHeader = (TextView) view
				.findViewById(R.id.poi_list_section_header);
		ratingBarGroup = (ViewGroup) view.findViewById(R.id.poi_rating_bar_layout);
		addressGroup = (ViewGroup) view.findViewById(R.id.poi_address_layout);

		initFields(activity, selectedFavorite, favoriteDao);
	}

	/**
	 * Looks the views up in the activity's layout and hides the section
	 * header.
	 */
	public static void populatePoiDetails(final POI selectedFavorite,
			final Activity activity,
			final RuntimeExceptionDao<POI, Integer> favoriteDao) {

		title = (TextView) activity.findViewById(R.id.poi_list_header_title);
		ratingNumber = (TextView) activity
				.findViewById(R.id.poi_list_header_ratings_number);
		ratingBar = (RatingBar) activity
				.findViewById(R.id.poi_list_header_rating_bar);
		phoneButton = (ImageButton) activity
				.findViewById(R.id.poi_list_header_phone_button);
		tel = (TextView) activity.findViewById(R.id.poi_list_header_phone);
		fax = (TextView) activity.findViewById(R.id.poi_list_header_fax);
		email = (TextView) activity.findViewById(R.id.poi_list_header_email);
		webSite = (TextView) activity
				.findViewById(R.id.poi_list_header_website);
		distance = (TextView) activity
				.findViewById(R.id.poi_list_header_distance);
		address = (TextView) activity.findViewById(R.id.poi_list_header_address);
		info = (TextView) activity.findViewById(R.id.poi_list_header_info);
		telGroup = (ViewGroup) activity
				.findViewById(R.id.poi_list_header_phone_layout);
		faxGroup = (ViewGroup) activity
				.findViewById(R.id.poi_list_header_fax_layout);
		emailGroup = (ViewGroup) activity
				.findViewById(R.id.poi_list_header_email_layout);
		webSiteGroup = (ViewGroup) activity
				.findViewById(R.id.poi_list_header_website_layout);
		distanceGroup = (ViewGroup) activity
				.findViewById(R.id.poi_list_header_distance_layout);
		infoGroup = (ViewGroup) activity
				.findViewById(R.id.poi_list_header_info_layout);
		sectionHeader = (TextView) activity
				.findViewById(R.id.poi_list_section_header);
		// Only this overload hides the section header, so the text initFields later sets on it
		// stays hidden.
		sectionHeader.setVisibility(View.GONE);

		ratingBarGroup = (ViewGroup) activity.findViewById(R.id.poi_rating_bar_layout);
		addressGroup = (ViewGroup) activity.findViewById(R.id.poi_address_layout);

		initFields(activity, selectedFavorite, favoriteDao);
	}

	/**
	 * A POI for which isPiRow and isNightPharmacy are both false shows only its title, with every
	 * optional group hidden. The other kinds show the address and each field whose value is
	 * present, and night pharmacies never show the rating.
	 */
	private static void initFields(final Activity activity,
			final POI selectedFavorite,
			final RuntimeExceptionDao<POI, Integer> favoriteDao) {
		// Each group is hidden or shown again, so views reused for a richer POI after a simpler one
		// show its details.
		if (!selectedFavorite.isPiRow() && !selectedFavorite.isNightPharmacy()) {
			ratingBarGroup.setVisibility(View.GONE);
			infoGroup.setVisibility(View.GONE);
			telGroup.setVisibility(View.GONE);
			faxGroup.setVisibility(View.GONE);
			emailGroup.setVisibility(View.GONE);
			webSiteGroup.setVisibility(View.GONE);
			distanceGroup.setVisibility(View.GONE);
			addressGroup.setVisibility(View.GONE);
			title.setText(selectedFavorite.getTitle());
		} else {

			title.setText(selectedFavorite.getTitle());
			address.setText(selectedFavorite.getAdress());
			addressGroup.setVisibility(View.VISIBLE);
			if (selectedFavorite.isNightPharmacy())
				ratingBarGroup.setVisibility(View.GONE);
			else {
				// The review count fills the localized template through MessageFormat, substituted
				// at its first argument. MessageFormat applies locale number formatting, so 1234
				// may appear with a grouping separator.
				ratingNumber
						.setText(MessageFormat
								.format(activity.getString(
										R.string.poi_result_menu_num_ratings_template)
										.toString(), selectedFavorite.getAvis()));
				ratingBar.setRating(selectedFavorite.getNote());
				ratingBarGroup.setVisibility(View.VISIBLE);
			}

			if (TextUtils.isEmpty(selectedFavorite.getInfo()))
				infoGroup.setVisibility(View.GONE);
			else {
				info.setText(selectedFavorite.getInfo());
				infoGroup.setVisibility(View.VISIBLE);
			}

			// A phone value of "0" counts as no phone, just like null or empty.
			if (TextUtils.isEmpty(selectedFavorite.getTel())
					|| selectedFavorite.getTel().equals("0"))
				telGroup.setVisibility(View.GONE);
			else {
				tel.setText(selectedFavorite.getTel());
				telGroup.setVisibility(View.VISIBLE);
			}

			if (TextUtils.isEmpty(selectedFavorite.getFax()))
				faxGroup.setVisibility(View.GONE);
			else {
				fax.setText(selectedFavorite.getFax());
				faxGroup.setVisibility(View.VISIBLE);
			}

			if (TextUtils.isEmpty(selectedFavorite.getEmail()))
				emailGroup.setVisibility(View.GONE);
			else {
				email.setText(selectedFavorite.getEmail());
				emailGroup.setVisibility(View.VISIBLE);
				// Linkify runs after setText because it scans the text already set, turning email
				// addresses into tappable mail links.
				Linkify.addLinks(email, Linkify.EMAIL_ADDRESSES);
			}

			if (TextUtils.isEmpty(selectedFavorite.getWebSite()))
				webSiteGroup.setVisibility(View.GONE);
			else {
				webSite.setText(selectedFavorite.getWebSite());
				webSiteGroup.setVisibility(View.VISIBLE);
				Linkify.addLinks(webSite, Linkify.WEB_URLS);
			}
			// getDistance returns an empty string for distances under 100, which hides the
			// distance row.
			String distanceStr = getDistance(selectedFavorite.getDistance());
			if (distanceStr.equals(""))
				distanceGroup.setVisibility(View.GONE);
			else {
				distance.setText(distanceStr);
				distanceGroup.setVisibility(View.VISIBLE);
			}

			// The phone button dials through PoiContextMenuHelper.call, reading the POI's number
			// at the moment of the tap.
			phoneButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					PoiContextMenuHelper.call(activity,
							selectedFavorite.getTel());
				}
			});

			sectionHeader.setText(MessageFormat.format(activity
							.getText(R.string.poi_result_menu_num_ratings_template)
							.toString(), selectedFavorite.getAvis()));
			sectionHeader.setClickable(false);
		}
	}

	/**
	 * Formats a distance in metres. Values below 100, negatives included, give an empty string;
	 * 100 to 999 give e.g. 250 m. From 1000 up, the value is divided by 1000 and shown with one
	 * decimal, so 1500 gives 1.5 Km, with the decimal separator of the default locale.
	 */
	private static String getDistance(int distanceVal) {
		String distanceStr = "";
		if (distanceVal < 100)
			distanceStr = "";
		else if (distanceVal >= 1000) {
			DecimalFormat df = new DecimalFormat("0.0");
			distanceStr = df.format(distanceVal / 1000.0) + " Km";
		} else
			distanceStr = distanceVal + " m";
		return distanceStr;
	}

}
