/*
 * Robolectric tests build TftCategory and TftCompany objects from backend-style JSON, send them
 * through an Android Parcel, and check that decoded text, a category's parent link, numbers,
 * nested activities and absent fields come back intact.
 */
package rs.tft.telefonoteka.dto;

import static org.junit.Assert.*;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Backend text arrives as the client reads it: UTF-8 bytes taken as ISO-8859-1 ("ć" is "\u00c4\u0087"). */
@RunWith(RobolectricTestRunner.class)
public class ParcelTest {
	private static <T extends Parcelable> T throughParcel(T value, Parcelable.Creator<T> creator) {
		Parcel parcel = Parcel.obtain();
		value.writeToParcel(parcel, 0);
		// Rewinds the parcel: after writing, the position is at the end, and reading from there
		// would yield nothing.
		parcel.setDataPosition(0);
		return creator.createFromParcel(parcel);
	}

	private static JSONObject category(String id, String title) throws Exception {
		// Builds a category record with the given id and title and fixed empty or zero strings for
		// the other keys.
		return new JSONObject().put("id", id).put("title", title).put("image", "").put("oldid", "0").put("logo", "")
				.put("logo_small", "").put("disabled", "0").put("logoo", "");
	}

	@Test
	public void categoryComesBackWithItsParent() throws Exception {
		TftCategory parent = new TftCategory(category("1", "Hrana &amp; pi\u00c4\u0087e"));
		TftCategory child = new TftCategory(category("11", "Pekare"));
		// Only the child is written, so the parent must travel inside the child's parcel.
		child.setParent(parent);
		TftCategory back = throughParcel(child, TftCategory.CREATOR);
		assertEquals("11", back.getId());
		// Both the HTML entity and the misread letters are repaired in the title that comes back.
		assertEquals("Hrana & piće", back.getParent().getTitle());
		// The copied parent's own parent stays null, so the chain ends after one level.
		assertNull(back.getParent().getParent());
	}

	@Test
	public void companyIsDecodedAndComesBackWhole() throws Exception {
		TftCompany company = new TftCompany(new JSONObject("{\"id\":\"4\",\"name\":\"Restoran Petrovi\u00c4\u0087 &amp; sinovi\","
				+ "\"street\":\"Futo\u00c5\u00a1ki put\",\"latitude\":45.2466,\"longitude\":19.8012,\"distance\":2500,"
				+ "\"activities\":[{\"title\":\"Ro\u00c5\u00a1tilj\",\"icon\":\"http://www.directory.example/images/icon.png\"}]}"));
		TftCompany back = throughParcel(company, TftCompany.CREATOR);
		assertEquals("Restoran Petrović & sinovi", back.getName());
		assertEquals("Futoški put", back.getStreet());
		// Keys missing from the JSON, such as house number and fax, come back as empty strings,
		// not null.
		assertEquals("", back.getHouseNumber());
		assertEquals("", back.getFax());
		// A delta of 0 demands that the double survive exactly.
		assertEquals(19.8012, back.getLongitude(), 0);
		assertEquals(2500, back.getDistance());
		assertEquals("Roštilj", back.getActivities().get(0).getTitle());
		assertEquals("http://www.directory.example/images/icon.png", back.getActivities().get(0).getIcon());
	}
}
