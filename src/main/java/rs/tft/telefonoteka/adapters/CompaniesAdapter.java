/*
 * Binds a list of TftCompany objects to list rows by inflating the given row layout and keeping
 * its child views in a CompanyHolder stored in the row's tag, so a reused row skips the lookups.
 * getView fills each row with the checked state, logo, name, a composed address, an optional
 * distance and one small inflated view per company activity. setDataSource swaps the list without
 * calling notifyDataSetChanged, so the caller has to do that for the list to redraw. In favorites
 * mode the distance text is not written, and a row layout that has a checkbox reports its changes
 * to the hosting FavoritesActivity.
 */
package rs.tft.telefonoteka.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fedorvlasov.lazylist.ImageLoader;

import java.util.List;

import rs.tft.telefonoteka.R;
import rs.tft.telefonoteka.activities.FavoritesActivity;
import rs.tft.telefonoteka.dto.TftCompany;
import rs.tft.telefonoteka.dto.TftCompanyActivity;

public class CompaniesAdapter extends BaseAdapter {
	
	/**
	 * Used for inflating rows and activity views, for the image loader's context and, when a
	 * checkbox exists, as its change listener.
	 */
	private Activity parentActivity;
	private int itemLayoutId;
	private List<TftCompany> dataSource;
	/**
	 * When true, getView leaves the distance view untouched.
	 */
	private boolean favoriteCompanies;
	private LayoutInflater inflater;
	
	// Image loader
    public ImageLoader imageLoader;
	
	public CompaniesAdapter(Activity activity, int layoutId, List<TftCompany> companies, boolean favorites) {
		this.parentActivity = activity;
		this.itemLayoutId = layoutId;
		this.dataSource = companies;
		this.favoriteCompanies = favorites;
		inflater = (LayoutInflater) this.parentActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Image loader
        this.imageLoader = new ImageLoader(this.parentActivity.getApplicationContext());
	}
	
	public void setDataSource(List<TftCompany> companies) {
		this.dataSource = companies;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows no rows instead of failing.
		return this.dataSource != null ? this.dataSource.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return this.dataSource != null ? this.dataSource.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// Row ids are just positions, so an id belongs to whatever company currently sits at that
		// index.
		return position;
	}
	
	@Override
    public boolean hasStableIds() {
        return true;
    }
	
	@Override
    public int getItemViewType(int position) {
        return IGNORE_ITEM_VIEW_TYPE;
    }
	
	@Override
	public int getViewTypeCount() {
        return 1;
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parentView) {
		// The view to show
        View v = convertView;
		CompanyHolder cHolder;
		
		// Only a freshly inflated row pays for the findViewById lookups.
		if (convertView == null) {
			// Inflate a new view
			v = inflater.inflate(itemLayoutId, null);
			// No view holder created yet so create one
			cHolder = new CompanyHolder();
			cHolder.checked = (CheckBox) v.findViewById(R.id.company_checked);
			cHolder.logo = (ImageView) v.findViewById(R.id.company_image);
			cHolder.name = (TextView) v.findViewById(R.id.company_name);
			cHolder.address = (TextView) v.findViewById(R.id.company_address);
			cHolder.distance = (TextView) v.findViewById(R.id.company_distance);
			cHolder.details = (LinearLayout) v.findViewById(R.id.ll_company_details);
			// and assign to the tag
			v.setTag(cHolder);
		} else {
			// Recycle existing view holder
			cHolder = (CompanyHolder)v.getTag();
		}
		
		// Get required company
		TftCompany company = this.dataSource.get(position);
		
		// Insert data
		// Checked
		if (cHolder.checked != null) {
			cHolder.checked.setChecked(company.isChecked());
			// The checkbox is found only in some row layouts. Where it exists, the hosting
			// activity must be a FavoritesActivity, or this cast throws ClassCastException.
			cHolder.checked.setOnCheckedChangeListener((FavoritesActivity)this.parentActivity);
		}
		// Logo (image)
		imageLoader.DisplayImage(company.getLogo(), cHolder.logo);
		// Name
		cHolder.name.setText(company.getName());
		// Address
		String street = company.getStreet(), number = company.getHouseNumber(), location = company.getLocation(), addr = "";
		// Street, number and location must be non-null, and empty ones are skipped. A number is
		// shown only after a street, and the comma appears only when something precedes the
		// location: "Main", "5", "Novi Sad" gives "Main 5, Novi Sad", while "", "5", "Novi Sad"
		// gives "Novi Sad".
		if (!street.equals("")) {
			addr += street;
			if (!number.equals("")) {
				addr += " " + number;
			}
		}
		if (!location.equals("")) {
			addr += (!addr.equals("") ? ", " : "") + location;
		}
		cHolder.address.setText(addr);
		if (!favoriteCompanies) {
			// Distance
			String dist = (company.getDistance() == 0 ? "" : Integer.valueOf(company.getDistance()).toString() + "m");
			cHolder.distance.setText(dist);
		}
		
		// Activities (a recycled view still holds the previous company's ones)
		cHolder.details.removeAllViews();
		// Every bind inflates a new view for each activity into the emptied container, so binding
		// cost grows with the activity count.
		int len = company.getActivities().size();
		for (int i = 0; i < len; i++) {
			TftCompanyActivity cActivity = company.getActivities().get(i);
			// new activity view to be added
            View cav;
            LayoutInflater inflaterActivity = (LayoutInflater)
            		this.parentActivity.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            cav = inflaterActivity.inflate(R.layout.company_activity_item, null);
            ImageView iv = (ImageView) cav.findViewById(R.id.company_activity_image);
    		TextView tv = (TextView) cav.findViewById(R.id.company_activity_title);
			
			// Image loader
			imageLoader.DisplayImage(cActivity.getIcon(), iv);
			// Activity name in small font
			tv.setText(cActivity.getTitle());
			cHolder.details.addView(cav);
		}
		
		return v;
	}
	
	/**
	 * Cached child views of one row. checked stays null when the row layout has no company_checked
	 * view.
	 */
	static class CompanyHolder {
		public CheckBox checked;
		public ImageView logo;
		public TextView name;
		public TextView address;
		public TextView distance;
		public LinearLayout details;
	}

}
