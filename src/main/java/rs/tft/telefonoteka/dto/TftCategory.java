/*
 * Holds one category's strings and an optional parent category, built either from a server JSON
 * object or from a Parcel so it can be passed between Android components. writeToParcel and the
 * Parcel constructor must handle the fields in exactly the same order. The parent goes last as a
 * nested Parcelable, so a whole chain of parents travels along recursively. The JSON constructor
 * always leaves parent null, and it is linked afterwards through setParent.
 */
package rs.tft.telefonoteka.dto;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class TftCategory implements Parcelable {
        // this is used to regenerate your object
        public static final Parcelable.Creator<TftCategory> CREATOR = new Parcelable.Creator<TftCategory>() {
            public TftCategory createFromParcel(Parcel in) {
                return new TftCategory(in);
            }

            @Override
            public TftCategory[] newArray(int size) {
                return new TftCategory[size];
            }   
        };

		private String id;
		private String title;
		private String image;
		
		private String oldid;
		private String logo;
		private String logoSmall;
		private String disabled;
		private String logoo;
		private TftCategory parent;

        /**
         * Reads in the same order writeToParcel writes. Changing one method without the other
         * shifts every later value into the wrong field.
         */
        public TftCategory(Parcel in) {
            this.id = in.readString();
            this.title = in.readString();
            this.image = in.readString();
            
            this.oldid = in.readString();
            this.logo = in.readString();
            this.logoSmall = in.readString();
            this.disabled = in.readString();
            this.logoo = in.readString();
            
            // The class loader lets the nested category be instantiated. A null parent written by
            // writeParcelable reads back as null.
            this.parent = (TftCategory) in.readParcelable(TftCategory.class.getClassLoader());
        }

        /**
         * Every key must be present. On the first missing key the exception is only printed,
         * leaving that field and all later ones null. The title's characters are re-read as UTF-8
         * bytes and "&amp;" becomes "&", so "A &amp; B" turns into "A & B".
         */
        public TftCategory(JSONObject category) {
			// Get all data contained in JSON object
			try {
				this.id = category.getString("id");
				// Converting from ISO-8859-1 to UTF-8
				this.title = new String(category.getString("title").getBytes("ISO-8859-1"), "UTF-8").replace("&amp;", "&");
				this.image = category.getString("image");
				
				this.oldid = category.getString("oldid");
				this.logo = category.getString("logo");
				this.logoSmall = category.getString("logo_small");
				this.disabled = category.getString("disabled");
				this.logoo = category.getString("logoo");
				
				// Reached only when every key was read. The JSON carries no parent, which is
				// linked later through setParent.
				this.parent = null;
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

        @Override
        public void writeToParcel(Parcel out, int flags) {
            out.writeString(this.id);
            out.writeString(this.title);
            out.writeString(this.image);
            
            out.writeString(this.oldid);
            out.writeString(this.logo);
            out.writeString(this.logoSmall);
            out.writeString(this.disabled);
            out.writeString(this.logoo);
            
            // Writes the parent, and through it every ancestor, with the same flags. A long parent
            // chain makes the parcel correspondingly larger.
            out.writeParcelable(this.parent, flags);
        }

		@Override
		public int describeContents() {
			// No file descriptors are held, so no special contents are reported.
			return 0;
		}

		public String getId() {
			return this.id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getTitle() {
			return this.title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getImage() {
			return this.image;
		}

		public void setImage(String image) {
			this.image = image;
		}

		public TftCategory getParent() {
			return this.parent;
		}

		/**
		 * Stores the given object itself, so later changes to it are seen through getParent and
		 * are parceled with this category.
		 */
		public void setParent(TftCategory parent) {
			this.parent = parent;
		}

		public String getOldid() {
			return oldid;
		}

		public void setOldid(String oldid) {
			this.oldid = oldid;
		}

		public String getLogo() {
			return logo;
		}

		public void setLogo(String logo) {
			this.logo = logo;
		}

		public String getLogoSmall() {
			return logoSmall;
		}

		public void setLogoSmall(String logoSmall) {
			this.logoSmall = logoSmall;
		}

		public String getDisabled() {
			return disabled;
		}

		public void setDisabled(String disabled) {
			this.disabled = disabled;
		}

		public String getLogoo() {
			return logoo;
		}

		public void setLogoo(String logoo) {
			this.logoo = logoo;
		}
}
