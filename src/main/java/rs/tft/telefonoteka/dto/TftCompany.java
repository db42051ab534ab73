/*
 * Holds one company's contact, address, position and activity data, filled either from a backend
 * JSON object or from a Parcel. The JSON constructor repairs free text through text(), which
 * TftCompanyActivity and TftDiscount reuse, and builds one TftCompanyActivity per activity object.
 * writeToParcel and the Parcel constructor must stay in step field by field. The activities travel
 * as a typed list through TftCompanyActivity's CREATOR.
 */
package rs.tft.telefonoteka.dto;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Company record built from one company JSON object of the backend or rebuilt from a Parcel. A
 * missing field is an empty string, never null; a latitude or longitude of 0 means no position and
 * a distance of 0 an unknown distance. Favorites are stored with Gson, so the fields are plain.
 */
public class TftCompany implements Parcelable {
		/**
		 * Lets Android rebuild a company, for example from an intent extra, through the Parcel
		 * constructor.
		 */
		public static final Parcelable.Creator<TftCompany> CREATOR = new Parcelable.Creator<TftCompany>() {
			public TftCompany createFromParcel(Parcel in) {
				return new TftCompany(in);
			}

			@Override
			public TftCompany[] newArray(int size) {
				return new TftCompany[size];
			}
		};

		private String id;
		private String name;
		private String street;
		private String houseNumber;
		private String location;
		private double latitude;
		private double longitude;
		private int distance;
		private String phone;
		private String fax;
		private String email;
		private String skype;
		private String workHours;
		private String webSite;
		private String facebook;
		private String twitter;
		private String logo;
		private List<TftCompanyActivity> activities;
		// Selection on the favorites screen only; neither saved nor parcelled.
		private transient boolean checked;

		/**
		 * Reads fields in exactly the order writeToParcel writes them.
		 */
		public TftCompany(Parcel in) {
			this.id = in.readString();
			this.name = in.readString();
			this.street = in.readString();
			this.houseNumber = in.readString();
			this.location = in.readString();
			this.latitude = in.readDouble();
			this.longitude = in.readDouble();
			this.distance = in.readInt();
			this.phone = in.readString();
			this.fax = in.readString();
			this.email = in.readString();
			this.skype = in.readString();
			this.workHours = in.readString();
			this.webSite = in.readString();
			this.facebook = in.readString();
			this.twitter = in.readString();
			this.logo = in.readString();
			// Reads the list written by writeTypedList, creating each element through
			// TftCompanyActivity.CREATOR.
			this.activities = in.createTypedArrayList(TftCompanyActivity.CREATOR);
		}

		public TftCompany(JSONObject company) {
			// id, email, skype, website, the social links and logo are read raw with optString,
			// which also turns a numeric id 7 into "7". Only names, address parts, phone, fax and
			// hours go through text().
			this.id = company.optString("id", "");
			this.name = text(company, "name");
			this.street = text(company, "street");
			this.houseNumber = text(company, "house_number");
			this.location = text(company, "location");
			// optDouble and optInt also accept numeric strings, so "45.25" gives 45.25; anything
			// that cannot be parsed falls back to 0.
			this.latitude = company.optDouble("latitude", 0);
			this.longitude = company.optDouble("longitude", 0);
			this.distance = company.optInt("distance", 0);
			this.phone = text(company, "phone");
			this.fax = text(company, "fax");
			this.email = company.optString("email", "");
			this.skype = company.optString("skype", "");
			this.workHours = text(company, "work_hours");
			this.webSite = company.optString("website", "");
			this.facebook = company.optString("facebook", "");
			this.twitter = company.optString("twitter", "");
			this.logo = company.optString("logo", "");

			// The list is created even when the JSON has no "activities" array, so a company built
			// here never has a null activities list.
			this.activities = new ArrayList<TftCompanyActivity>();
			JSONArray activitiesJson = company.optJSONArray("activities");
			if (activitiesJson != null) {
				for (int i = 0; i < activitiesJson.length(); i++) {
					// optJSONObject gives null for entries that are not objects; those are
					// skipped, so the list can be shorter than the JSON array.
					JSONObject activity = activitiesJson.optJSONObject(i);
					if (activity != null) {
						this.activities.add(new TftCompanyActivity(activity));
					}
				}
			}
		}

		/**
		 * A text field of the backend, "" when missing. The client reads the UTF-8 bodies as
		 * ISO-8859-1, so the characters are re-read as UTF-8 bytes and "&amp;" becomes "&", as
		 * TftCategory does with its title.
		 */
		static String text(JSONObject json, String key) {
			// This undoes a wrong decode. The two UTF-8 bytes of "ž" read as ISO-8859-1 become two
			// characters; getBytes("ISO-8859-1") turns them back into those bytes, and decoding
			// them as UTF-8 gives "ž" again.
			String value = json.optString(key, "");
			try {
				value = new String(value.getBytes("ISO-8859-1"), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// Only this one entity is turned back, after decoding: "A &amp; B" becomes "A & B",
			// while other entities stay as sent.
			return value.replace("&amp;", "&");
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			// The write order here is the read order of the Parcel constructor. Adding, removing
			// or moving a field in one but not the other shifts every later read.
			out.writeString(this.id);
			out.writeString(this.name);
			out.writeString(this.street);
			out.writeString(this.houseNumber);
			out.writeString(this.location);
			out.writeDouble(this.latitude);
			out.writeDouble(this.longitude);
			out.writeInt(this.distance);
			out.writeString(this.phone);
			out.writeString(this.fax);
			out.writeString(this.email);
			out.writeString(this.skype);
			out.writeString(this.workHours);
			out.writeString(this.webSite);
			out.writeString(this.facebook);
			out.writeString(this.twitter);
			out.writeString(this.logo);
			out.writeTypedList(this.activities);
		}

		@Override
		public int describeContents() {
			// No file descriptors are written, so no content flags are reported.
			return 0;
		}

		public String getId() {
			return this.id;
		}

		public String getName() {
			return this.name;
		}

		public String getStreet() {
			return this.street;
		}

		public String getHouseNumber() {
			return this.houseNumber;
		}

		public String getLocation() {
			return this.location;
		}

		public double getLatitude() {
			return this.latitude;
		}

		public double getLongitude() {
			return this.longitude;
		}

		public int getDistance() {
			return this.distance;
		}

		public String getPhone() {
			return this.phone;
		}

		public String getFax() {
			return this.fax;
		}

		public String getEmail() {
			return this.email;
		}

		public String getSkype() {
			return this.skype;
		}

		public String getWorkHours() {
			return this.workHours;
		}

		public String getWebSite() {
			return this.webSite;
		}

		public String getFacebook() {
			return this.facebook;
		}

		public String getTwitter() {
			return this.twitter;
		}

		public String getLogo() {
			return this.logo;
		}

		public List<TftCompanyActivity> getActivities() {
			return this.activities;
		}

		public boolean isChecked() {
			return this.checked;
		}

		public void setChecked(boolean checked) {
			this.checked = checked;
		}
}
