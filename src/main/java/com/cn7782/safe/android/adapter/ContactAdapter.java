/*
 * Shows contacts as checkable rows, grouped under a header letter taken from each sort key, and
 * filters them by name prefix. Check state lives in selectMap, keyed by contact id and set to
 * false for each contact when the adapter is built. getView reads that state and setPostionSelect
 * writes it. The first filter pass copies the full list into mOriginalValues, and every later pass
 * filters that copy. publishResults then swaps in the result as contactModels, which getCount,
 * getItem and getView read, while selectMap stays unchanged.
 */
package com.cn7782.safe.android.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.cn7782.safe.android.R;
import com.cn7782.safe.android.model.ContactModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactAdapter extends BaseAdapter implements Filterable {

	List<ContactModel> contactModels;
	/**
	 * Keyed by id rather than position, so a contact keeps its check state when filtering shrinks
	 * or shifts the list; getView unboxes the stored value, so each shown id needs an entry.
	 */
	Map<String, Boolean> selectMap = new HashMap<String, Boolean>();
	Context context;
	private MyFilter myFilter;
	/**
	 * Full list saved on the first filter pass; filtering always starts from it, so a narrow
	 * result never becomes the source of the next search.
	 */
	private ArrayList<ContactModel> mOriginalValues;
	private final Object mLock = new Object();


	public ContactAdapter(Context context, List<ContactModel> members) {
		super();
		this.context = context;
		this.contactModels = members;
		initMap();
	}

	private void initMap() {
		for (int i = 0; i < contactModels.size(); i++) {
			selectMap.put(contactModels.get(i).getId(), false);
		}
	}

	@Override
	public int getCount() {
		return contactModels.size();
	}

	@Override
	public ContactModel getItem(int position) {
		return contactModels.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View covertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A recycled row already holds its views in the tag; only a new row is inflated and looked
		// up.
		if (covertView == null) {
			covertView = LayoutInflater.from(context).inflate(
					R.layout.contact_item, null);
			holder = new ViewHolder();
			covertView.setTag(holder);
			holder.tv_sortkey = (TextView) covertView
					.findViewById(R.id.tv_sortkey);
			holder.tv_name = (TextView) covertView.findViewById(R.id.tv_name);
			holder.tv_mobile = (TextView) covertView
					.findViewById(R.id.tv_mobile);
			holder.ck_sel = (CheckBox) covertView.findViewById(R.id.ck_sel);
		} else {
			holder = (ViewHolder) covertView.getTag();
		}
		ContactModel contactModel = contactModels.get(position);
		// Sort keys "an", "bo", "Bi" give header "A" on row 0, "B" on row 1, and none on row 2
		// because "b" equals "b".
		if(needTitle(position)){
			holder.tv_sortkey.setText(contactModel.getSort_key().substring(0, 1).toUpperCase());
			holder.tv_sortkey.setVisibility(View.VISIBLE);
		}else{
			holder.tv_sortkey.setVisibility(View.GONE);
		}
		holder.tv_name.setText(contactModel.getName());
		holder.tv_mobile.setText(contactModel.getMobile());
		// Set on every bind so a recycled row does not keep the previous contact's check.
		holder.ck_sel.setChecked(selectMap.get(contactModel.getId()));
		return covertView;
	}

	/**
	 * Only stores the state; the list is not refreshed here.
	 */
	public void setPostionSelect(String id, boolean ischeck) {
		Log.d("coder", id + "---" + ischeck);
		selectMap.put(id, ischeck);
	}

	/**
	 * Returns the live map, so a caller reads and changes the adapter's own state.
	 */
	public Map<String, Boolean> getSelectMap() {
		return selectMap;
	}

	public static class ViewHolder {
		TextView tv_sortkey;
		TextView tv_name;
		TextView tv_mobile;
		public CheckBox ck_sel;
	}
	
	/**是否显示通讯录首字母标题*/
	private boolean needTitle(int position) {
		// The first row always starts a group.
		if (position == 0) {
            return true;
        }

        if (position < 0) {
            return false;
        }

        ContactModel currentEntity = getItem(position);
        ContactModel previousEntity = getItem(position - 1);
        if (null == currentEntity || null == previousEntity) {
            return false;
        }

        // Lowercasing lets "a" and "A" share one header; sort keys must be non-empty, because
        // substring(0, 1) throws on an empty string.
        String currentTitle=currentEntity.getSort_key().substring(0, 1).toLowerCase();
        String previousTitle=previousEntity.getSort_key().substring(0, 1).toLowerCase();
        if (null == previousTitle || null == currentTitle) {
            return false;
            
        }

        return !currentTitle.equals(previousTitle);
	}

	@Override
	public Filter getFilter() {
		// Created once and reused on later calls.
		if (myFilter == null) {
			myFilter = new MyFilter();
		}
		return myFilter;
	}
	class MyFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence prefix) {
			FilterResults results = new FilterResults();
			
			//let values equal original list
			if (mOriginalValues == null) {
				synchronized (mLock) {
					mOriginalValues = new ArrayList<ContactModel>(contactModels);
				}
			}
			//no prefix: show the whole original list
			if (prefix == null || prefix.length() == 0) {
				ArrayList<ContactModel> list;
				synchronized (mLock) {
					list = new ArrayList<ContactModel>(mOriginalValues);
				}
				results.values = list;
				results.count = list.size();
			} else {
				// Case-insensitive prefix match on the name: "Li" keeps "lily" and "Liam" but not
				// "Ali".
				String prefixString = prefix.toString().toLowerCase();
				
				ArrayList<ContactModel> values = mOriginalValues;
				int count = values.size();
				ArrayList<ContactModel> newValues = new ArrayList<ContactModel>(count);
				for (int i = 0; i < count; i++) {
					ContactModel value = values.get(i);
					if (value.getName().toLowerCase().startsWith(prefixString)) {
						newValues.add(value);
					}
				}
				results.values = newValues;
				results.count = newValues.size();
			}
			return results;
		}

		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {
			// The filtered copy becomes the adapter's list; an empty result invalidates the list,
			// while any hit notifies a change.
			contactModels = (List<ContactModel >) results.values;
			if (results.count > 0) {
				notifyDataSetChanged();
			} else {
				notifyDataSetInvalidated();
			}
		}

	}
}
