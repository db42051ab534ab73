/*
 * Built from the JSON object of one activity or from a Parcel. writeToParcel writes the title,
 * then the icon, and the Parcel constructor must read them in that same order.
 */
package rs.tft.telefonoteka.dto;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * One activity of a company (what it does), with the URL of its icon. Travels inside a TftCompany.
 */
public class TftCompanyActivity implements Parcelable {
		public static final Parcelable.Creator<TftCompanyActivity> CREATOR = new Parcelable.Creator<TftCompanyActivity>() {
			public TftCompanyActivity createFromParcel(Parcel in) {
				return new TftCompanyActivity(in);
			}

			@Override
			public TftCompanyActivity[] newArray(int size) {
				return new TftCompanyActivity[size];
			}
		};

		private String title;
		private String icon;

		public TftCompanyActivity(Parcel in) {
			this.title = in.readString();
			this.icon = in.readString();
		}

		public TftCompanyActivity(JSONObject activity) {
			// The title is display text, so it gets the charset repair and "&amp;" replacement of
			// TftCompany.text; the icon address is kept as sent.
			this.title = TftCompany.text(activity, "title");
			this.icon = activity.optString("icon", "");
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			out.writeString(this.title);
			out.writeString(this.icon);
		}

		@Override
		public int describeContents() {
			return 0;
		}

		public String getTitle() {
			return this.title;
		}

		public String getIcon() {
			return this.icon;
		}
}
