/*
 * Binds one row per conversation from a list of SmrMessageWrapper objects, reusing the contact row
 * layout with its checkbox always hidden. Each row shows the wrapper's image, its contact name or,
 * when that is null or empty, its number, and a count in red when one is set. The number field
 * carries the message text, run through the smiley parser, and is filled only when mask is 0.
 */
package com.cynerix.justhide.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cynerix.justhide.R;
import com.cynerix.justhide.wrapper.SmileyParser;
import com.cynerix.justhide.wrapper.SmrMessageWrapper;

import java.util.List;

/**
 * This adapter is used for the smr main display.
 */

public class SmrMainAdapter extends BaseAdapter {
	List<SmrMessageWrapper> smrMessageWrappers;
	Context context;
	private LayoutInflater inflater;
	/**
	 * 0 shows the message preview; any other value leaves the message view untouched.
	 */
	int mask;

	public SmrMainAdapter(Context context,
			List<SmrMessageWrapper> smrMessageWrappers, ListView mListView,
			int mask) {
		this.mask = mask;
		this.context = context;
		this.smrMessageWrappers = smrMessageWrappers;
		inflater = LayoutInflater.from(mListView.getContext());
		// Must run before getView asks SmileyParser for its instance.
		SmileyParser.init(context);
	}

	@Override
	public int getCount() {
		return smrMessageWrappers.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	static class ViewHolder {
		ImageView contactImage;
		TextView contact;
		CheckBox contactSelect;
		TextView message;
		TextView messageCount;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		try {
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.list_smr_contact, null);
				// Set only on newly inflated rows; reused rows already carry it.
				convertView.setBackgroundResource(R.drawable.bottom_black);
				holder = new ViewHolder();
				holder.contactImage = (ImageView) convertView
						.findViewById(R.id.contactImage);
				holder.contact = (TextView) convertView
						.findViewById(R.id.contactName);
				// The layout's number field is used to show the message text.
				holder.message = (TextView) convertView
						.findViewById(R.id.contactNumber);
				holder.messageCount = (TextView) convertView
						.findViewById(R.id.listCount);
				holder.contactSelect = (CheckBox) convertView
						.findViewById(R.id.contactSelect);
				convertView.setTag(holder);
			} else
				holder = (ViewHolder) convertView.getTag();
			
			// The checkbox is hidden on every bind, since the shared layout contains one.
			holder.contactSelect.setVisibility(View.INVISIBLE);

			holder.contactImage.setImageBitmap(smrMessageWrappers.get(position)
					.getSmrImage());
			// Falls back to the number when the name is null or empty.
			if (smrMessageWrappers.get(position).getContactName() != null
					&& !smrMessageWrappers.get(position).getContactName()
							.equals(""))
				holder.contact.setText(smrMessageWrappers.get(position)
						.getContactName());
			else
				holder.contact.setText(smrMessageWrappers.get(position)
						.getContactNumber());

			if (smrMessageWrappers.get(position).getSmrCount() != null
					&& !smrMessageWrappers.get(position).getSmrCount()
							.equals(""))

			{
				holder.messageCount.setText(smrMessageWrappers.get(position)
						.getSmrCount());
				holder.messageCount.setTextColor(Color.RED);
			} else
				holder.messageCount.setText("");
			if (mask == 0)
			holder.message.setText(SmileyParser.getInstance().addSmileySpans(
					smrMessageWrappers.get(position).getSmrMessage()));

		} catch (Exception e) {
			// On any failure the row is returned as far as it got bound.
			e.printStackTrace();
			try {
				return convertView;
			} catch (Exception f) {
				f.printStackTrace();
			}
		}
		return convertView;
	}
}
