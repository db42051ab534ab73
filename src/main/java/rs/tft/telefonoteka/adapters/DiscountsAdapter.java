/*
 * Binds TftDiscount objects to list rows showing the company name, remaining days, an image,
 * title, description and percentage, with the bold and regular typefaces applied once when a row
 * is inflated. Child views are kept in a DiscountHolder stored in the row's tag, and the holder
 * also records the discount currently bound. Because of that, the click listeners, which are
 * created only for new rows, act on whatever the row shows now. Tapping the company name, the days
 * text or the header arrow starts CompanyDetailsActivity with that discount's company under the
 * "company" extra. setDataSource replaces the list without notifying the view.
 */
package rs.tft.telefonoteka.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fedorvlasov.lazylist.ImageLoader;

import java.util.List;

import rs.tft.telefonoteka.R;
import rs.tft.telefonoteka.activities.CompanyDetailsActivity;
import rs.tft.telefonoteka.dto.TftDiscount;

public class DiscountsAdapter extends BaseAdapter {
	
	/**
	 * Serves as the context for inflation and image loading, and as the starter of
	 * CompanyDetailsActivity.
	 */
	private Activity parentActivity;
	private int itemLayoutId;
	private List<TftDiscount> dataSource;
	private LayoutInflater inflater;
	
	// Image loader
    public ImageLoader imageLoader;
    // Fonts
    private Typeface fontRegular, fontBold;
	
	public DiscountsAdapter(Activity activity, int layoutId, List<TftDiscount> discounts, 
			Typeface fontRegular, Typeface fontBold) {
		this.parentActivity = activity;
		this.itemLayoutId = layoutId;
		this.dataSource = discounts;
		this.inflater = (LayoutInflater) this.parentActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Image loader
        this.imageLoader = new ImageLoader(this.parentActivity.getApplicationContext());
        // Fonts
        this.fontRegular = fontRegular;
        this.fontBold = fontBold;
	}
	
	public void setDataSource(List<TftDiscount> discounts) {
		this.dataSource = discounts;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so no rows are shown.
		return this.dataSource != null ? this.dataSource.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return this.dataSource != null ? this.dataSource.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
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
	public View getView(final int position, View convertView, ViewGroup parentView) {
		// The view to show
        View v = convertView;
		DiscountHolder dHolder;
		// Get required discount
		final TftDiscount discount = this.dataSource.get(position);
		
		// Typefaces and listeners are set only here, and a reused row keeps them from its first
		// inflation.
		if (convertView == null) {
			// Inflate a new view
			v = inflater.inflate(itemLayoutId, null);
			// No view holder created yet so create one
			dHolder = new DiscountHolder();
			// Listeners read the currently bound discount, since the view gets recycled
			final DiscountHolder holder = dHolder;
			dHolder.companyName = (TextView) v.findViewById(R.id.tv_discount_company_name);
			dHolder.companyName.setTypeface(this.fontBold);
			dHolder.companyName.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(parentActivity.getApplicationContext(), CompanyDetailsActivity.class);
					// The company is read from holder.item at tap time, not from the discount
					// bound at inflation. Its object must be something an Intent extra accepts.
					intent.putExtra("company", holder.item.getCompany());
					parentActivity.startActivity(intent);
				}
			});
			dHolder.daysLeft = (TextView) v.findViewById(R.id.tv_discount_days_left);
			dHolder.daysLeft.setTypeface(this.fontBold);
			dHolder.daysLeft.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(parentActivity.getApplicationContext(), CompanyDetailsActivity.class);
					intent.putExtra("company", holder.item.getCompany());
					parentActivity.startActivity(intent);
				}
			});
			dHolder.headerGoArrow = (ImageView) v.findViewById(R.id.iv_discount_header_go_arrow);
			dHolder.headerGoArrow.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(parentActivity.getApplicationContext(), CompanyDetailsActivity.class);
					intent.putExtra("company", holder.item.getCompany());
					parentActivity.startActivity(intent);
				}
			});
			dHolder.image = (ImageView) v.findViewById(R.id.iv_discount_image);
			dHolder.title = (TextView) v.findViewById(R.id.tv_discount_title);
			dHolder.title.setTypeface(this.fontBold);
			dHolder.description = (TextView) v.findViewById(R.id.tv_discount_description);
			dHolder.description.setTypeface(this.fontRegular);
			dHolder.discount = (TextView) v.findViewById(R.id.tv_discount_value);
			dHolder.discount.setTypeface(this.fontBold);
			// and assign to the tag
			v.setTag(dHolder);
		} else {
			// Recycle existing view holder
			dHolder = (DiscountHolder)v.getTag();
		}
		// Set on every bind, new or reused, so listeners made for an earlier discount open the
		// current one.
		dHolder.item = discount;
		
		// Insert data
		dHolder.companyName.setText(discount.getCompany().getName());
		String day = "dana";
		// The shown count is getDaysLeft() plus one, so 0 days left reads "još 1 dan". Counts
		// ending in 1 but not in 11 take "dan": 20 gives "21 dan", 10 gives "11 dana" and 3 gives
		// "4 dana".
		String daysNum = Integer.valueOf(discount.getDaysLeft() + 1).toString();
		if (daysNum.endsWith("1") && !daysNum.endsWith("11")) {
			day = "dan";
		}
		dHolder.daysLeft.setText("još " + daysNum + " " + day);
		// getImage() must be non-null. An empty image string falls back to the company logo, so
		// every row shows some picture.
		if (!discount.getImage().equals("")) {
			imageLoader.DisplayImage(discount.getImage(), dHolder.image);
		} else {
			imageLoader.DisplayImage(discount.getCompany().getLogo(), dHolder.image);
		}
		dHolder.title.setText(discount.getTitle());
		dHolder.description.setText(discount.getDescription());
		// A positive percent shows as text such as "15%". Zero or less hides the view with GONE so
		// it takes no space, and a reused row that was hidden becomes visible again before its
		// text is set.
		if (discount.getPercent() > 0) {
			if (dHolder.discount.getVisibility() != View.VISIBLE) {
				dHolder.discount.setVisibility(View.VISIBLE);
			}
			dHolder.discount.setText(discount.getPercent() + "%");
		} else {
			dHolder.discount.setVisibility(View.GONE);
		}
		
		return v;
	}
	
	/**
	 * One per inflated row, kept in the row's tag and rebound to a new discount whenever the row
	 * is reused.
	 */
	static class DiscountHolder {
		public TextView companyName;
		public TextView daysLeft;
		/** The arrow image to jump to company details. */
		public ImageView headerGoArrow;
		public ImageView image;
		public TextView title;
		public TextView description;
		public TextView discount;
		/** The discount currently shown in this row. */
		public TftDiscount item;
	}

}
