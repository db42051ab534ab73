package rs.tft.telefonoteka.dto;

import org.json.JSONObject;

/**
 * One discount of the backend with the company that gives it. A missing image is an empty string;
 * the list then shows the company's logo.
 */
public class TftDiscount {
		private String title;
		private String description;
		private String image;
		private int percent;
		private int daysLeft;
		private TftCompany company;

		public TftDiscount(JSONObject discount) {
			this.title = TftCompany.text(discount, "title");
			this.description = TftCompany.text(discount, "description");
			this.image = discount.optString("image", "");
			this.percent = discount.optInt("percent", 0);
			this.daysLeft = discount.optInt("days_left", 0);
			JSONObject companyJson = discount.optJSONObject("company");
			this.company = new TftCompany(companyJson != null ? companyJson : new JSONObject());
		}

		public String getTitle() {
			return this.title;
		}

		public String getDescription() {
			return this.description;
		}

		public String getImage() {
			return this.image;
		}

		public int getPercent() {
			return this.percent;
		}

		public int getDaysLeft() {
			return this.daysLeft;
		}

		public TftCompany getCompany() {
			return this.company;
		}
}
