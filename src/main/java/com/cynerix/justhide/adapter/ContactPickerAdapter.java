/*
 * Binds contact rows, each with a name, a number and a photo, and lets the user tick rows when
 * mode is "SelectMode". Three parallel lists give each row's data by index. Ticks are kept per
 * position in itemChecked and mirrored into the static SelectedName and SelectedNumber lists,
 * which outlive the adapter and are shared by every instance. loadContactPhoto reads a contact's
 * photo from the contacts provider and returns it as a square thumbnail, falling back to the
 * scaled placeholder image.
 */
package com.cynerix.justhide.adapter;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.cynerix.justhide.R;
import com.cynerix.justhide.image.SmartImageView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class ContactPickerAdapter extends BaseAdapter {

	/**
	 * conbm is the placeholder shown for contacts without a photo; bm is overwritten by
	 * loadContactPhoto with each decoded photo, and bm1 holds that call's thumbnail.
	 */
	Bitmap bm, conbm, src, bm1;
	/**
	 * ContactName, ContactNumber and contactImageId are read at the same index, so they must be at
	 * least as long as ContactNumber, which sets the row count.
	 */
	ArrayList<String> ContactName;
	ArrayList<String> ContactNumber;
	/**
	 * A blank entry means the contact has no photo; any other entry must parse as a long contact
	 * id.
	 */
	ArrayList<String> contactImageId = new ArrayList<String>();
	Context context;
	/**
	 * Side length in pixels of the square thumbnails.
	 */
	int height;
	ContentResolver cr;
	ListView listView;
	String mode;
	LayoutInflater inflater;
	/**
	 * Each index of SelectedName pairs with the same index of SelectedNumber; both are filled and
	 * emptied only by the checkbox listener in getView.
	 */
	public static ArrayList<String> SelectedName = new ArrayList<String>(),
			SelectedNumber = new ArrayList<String>();
	/**
	 * Grows on demand in getView, so it may be shorter than the row count until rows are shown.
	 */
	ArrayList<Boolean> itemChecked = new ArrayList<Boolean>();

	public ContactPickerAdapter(Context cont, ArrayList<String> contactName,
			ArrayList<String> contactNumber,
			ArrayList<String> contactImageId, ListView listView, String mode) {
		this.ContactName = contactName;
		this.ContactNumber = contactNumber;
		this.contactImageId = contactImageId;
		this.listView = listView;
		this.context = cont;
		this.mode = mode;
		inflater = LayoutInflater.from(listView.getContext());
		cr = cont.getContentResolver();

		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// A tenth of the screen height; for example a 1920 px tall screen gives 192 px thumbnails.
		height = metrics.heightPixels / 10; // calculate height
		bm = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.noimage);
		// 3 = scale up and recycle the input bitmap
		conbm = ThumbnailUtils.extractThumbnail(bm, height, height, 3);
	}

	@Override
	public int getCount() {
		return ContactNumber.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Caches the row's child views in the row tag, so a reused row skips the findViewById lookups.
	 */
	static class ViewHolder {
		CheckBox selectBox;
		TextView nameView;
		TextView numberView;
		SmartImageView contactImageView;

	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		try {
			final ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.list_smr_contact, null);
				holder = new ViewHolder();
				holder.nameView = (TextView) convertView
						.findViewById(R.id.contactName);
				holder.numberView = (TextView) convertView
						.findViewById(R.id.contactNumber);
				holder.selectBox = (CheckBox) convertView
						.findViewById(R.id.contactSelect);
				holder.contactImageView = (SmartImageView) convertView
						.findViewById(R.id.contactImage);
				convertView.setTag(holder);
			} else
				holder = (ViewHolder) convertView.getTag();

			holder.nameView.setText(ContactName.get(position));
			holder.numberView.setText(ContactNumber.get(position));
			// For a blank id the placeholder is shown. Otherwise the id is parsed and passed on
			// with the thumbnail size and the placeholder; a non-numeric id throws here and lands
			// in the catch below.
			if (contactImageId.get(position).trim().isEmpty())
				holder.contactImageView.setImageBitmap(conbm);

			else
				holder.contactImageView.setImageContact(
						Long.valueOf(contactImageId.get(position)), height, conbm);

			// Only the exact string "SelectMode" shows the box; INVISIBLE still keeps its space in
			// the row.
			if (mode.equals("SelectMode"))
				holder.selectBox.setVisibility(View.VISIBLE);
			else
				holder.selectBox.setVisibility(View.INVISIBLE);

			// Pads with false up to this position; for example, a first call at position 5 on an
			// empty list adds six entries.
			while (itemChecked.size() <= position)
				itemChecked.add(false);
			// A reused row still holds the listener of its earlier position, so it is taken off
			// before the box shows this position's state.
			holder.selectBox.setOnCheckedChangeListener(null);
			holder.selectBox.setChecked(itemChecked.get(position));
			holder.selectBox
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							// position is the one captured when this listener was set, so the tick
							// goes to the row this view now shows.
							itemChecked.set(position, isChecked);
							if (isChecked) { // if user checks the checkbox
								// add the item to the array
								SelectedName.add(ContactName.get(position));
								SelectedNumber.add(ContactNumber.get(position));

							} else if (!isChecked) { // if user unchecks the checkbox

								// Entries are matched by number, not by name. Removing index j
								// from both lists keeps them aligned; j then steps back, so the
								// entry that moved into j is checked too.
								for (int j = 0; j < SelectedNumber.size(); j++) {

									if (SelectedNumber.get(j).equals(
											ContactNumber.get(position))) {
										// remove the item from the array list
										// at specified position
										SelectedName.remove(j);
										SelectedNumber.remove(j);
										j--;
									}
								}

							}
						}
					});

		} catch (Exception e) {
			// Any failure while binding returns the row as far as it got bound, rather than
			// passing the exception to the list.
			e.printStackTrace();
			try {
				return convertView;
			} catch (Exception f) {
				f.printStackTrace();
			}
		}

		return convertView;
	}

	/**
	 * Returns a thumbnail of the contact's photo, or conbm when id is empty, is not a number, or
	 * the contact has no photo. The id must not be null, since only NumberFormatException is
	 * caught.
	 */
	public Bitmap loadContactPhoto(String id) {

		try {
			if(id.equals(""))
				return conbm;
			else{
			ContentResolver cr = context.getContentResolver();
			// Builds the content URI of one contact by appending the numeric id to the contacts
			// table URI.
			Uri uri = ContentUris.withAppendedId(
					ContactsContract.Contacts.CONTENT_URI, Long.parseLong(id));

			InputStream input = ContactsContract.Contacts
					.openContactPhotoInputStream(cr, uri);

			// openContactPhotoInputStream gives null when the contact has no stored photo.
			if (input == null)
				return conbm;
			else {
				bm = BitmapFactory.decodeStream(input);
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Scales and crops the decoded photo to height by height.
				bm1 = ThumbnailUtils.extractThumbnail(bm, height, height, 3);
				return bm1;
			}
		}
		} catch (NumberFormatException e) {
			e.printStackTrace();
			return conbm;
		}

	}

}
