/*
 * Backs both login drop-downs from one list of LoginUserBean: type-1 rows show a site id and
 * type-2 rows a user id. Tapping a row writes into the fragment's public fields and hides its
 * list. The right icon on each row asks the fragment to delete that entry.
 */
package com.norvonix.login;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvonix.R;

import java.util.List;

class UserAdapter extends BaseAdapter {
	private NLoginFragment loginFragment;
	private List<LoginUserBean> userData;

	public UserAdapter(NLoginFragment loginFragment) {
		this.loginFragment = loginFragment;
	}

	public void setData(List<LoginUserBean> userData) {
		this.userData = userData;
		notifyDataSetChanged();
	}

	/**
	 * setData must have been called first; before that the list is null.
	 */
	public void removeData(LoginUserBean data) {
		this.userData.remove(data);
		notifyDataSetChanged();
	}

	@Override public int getCount() {
		// With null data the list shows no rows.
		return userData == null ? 0 : userData.size();
	}

	@Override public Object getItem(int position) {
		return userData == null ? null : userData.get(position);
	}

	@Override public long getItemId(int position) {
		// The position serves as the id, so ids change when rows are removed.
		return position;
	}

	@Override public View getView(int position, View convertView, ViewGroup parent) {
		UserHolder holder = null;
		// Rows are recycled: the holder made with a new view is stored in its tag and reused on
		// later binds.
		if (null == convertView) {
			holder = new UserHolder();
			convertView = LayoutInflater.from(loginFragment.getActivity()).inflate(R.layout.userinfo_item, parent, false);
			holder.tv_data = (TextView) convertView.findViewById(R.id.tv_user_item);
			holder.img_right = (ImageView) convertView.findViewById(R.id.img_right);
			convertView.setTag(holder);
		} else {
			holder = (UserHolder) convertView.getTag();
		}
		final LoginUserBean data = userData.get(position);
		// Listeners are set again on every bind because a recycled view may have shown another
		// bean or row type.
		int dataType = data.getDataType();
		if (1 == dataType) {
			holder.tv_data.setText(data.getSiteid());
			holder.tv_data.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					loginFragment.siteIdEdit.setText(data.getSiteid());
					loginFragment.lv_appkey.setVisibility(View.GONE);
				}
			});
		} else if (2 == dataType) {
			holder.tv_data.setText(data.getUserid());
			holder.tv_data.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					// The password comes from the saved entry and is empty if that account was
					// stored without remember.
					loginFragment.userIdEdit.setText(data.getUserid());
					loginFragment.passwordEdit.setText(data.getPwd());
					loginFragment.isRemember_password.setChecked(data.isRemember());
					loginFragment.lv_useracount.setVisibility(View.GONE);
				}
			});
		}
		holder.img_right.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				// deleteInfo updates storage and calls removeData on whichever adapter matches the
				// bean's type.
				loginFragment.deleteInfo(data);
			}
		});
		return convertView;
	}

	private class UserHolder {
		TextView tv_data;
		ImageView img_right;
	}
}
