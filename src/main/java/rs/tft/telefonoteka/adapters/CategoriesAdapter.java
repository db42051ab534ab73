/*
 * Adapts a list of categories for a list view. The count and items come straight from the list,
 * and a row's id is its position. Each row view is inflated once from the given layout and then
 * reused, with only its title text reset.
 */
package rs.tft.telefonoteka.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import rs.tft.telefonoteka.R;
import rs.tft.telefonoteka.dto.TftCategory;

/**
 * Binds categories to rows of the given layout, each showing the category's title.
 */
public class CategoriesAdapter extends BaseAdapter {

	private Activity parentActivity;
	private int itemLayoutId;
	private List<TftCategory> dataSource;
	private LayoutInflater inflater;

	public CategoriesAdapter(Activity activity, int layoutId, List<TftCategory> categories) {
		this.parentActivity = activity;
		this.itemLayoutId = layoutId;
		this.dataSource = categories;
		this.inflater = (LayoutInflater) this.parentActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
	public View getView(int position, View convertView, ViewGroup parentView) {
		// The view to show
		View v = convertView;
		// A recycled view already holds the row layout, so only a fresh row is inflated; passing
		// no parent leaves the layout unattached.
		if (convertView == null) {
			v = inflater.inflate(itemLayoutId, null);
		}
		TextView title = (TextView) v.findViewById(R.id.category_title);
		title.setText(this.dataSource.get(position).getTitle());
		return v;
	}
}
