package com.cynerix.justhide.image;

import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.provider.ContactsContract;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * An ImageView that can show a phone contact's photo.
 */
public class SmartImageView extends ImageView {

	public SmartImageView(Context context) {
		super(context);
	}

	public SmartImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Shows the photo of the contact with this id as a size by size thumbnail, or the fallback
	 * when the contact has no photo.
	 */
	public void setImageContact(long contactId, int size, Bitmap fallback) {
		InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(
				getContext().getContentResolver(),
				ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId));
		Bitmap photo = input == null ? null : BitmapFactory.decodeStream(input);
		try {
			if (input != null)
				input.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (photo == null)
			setImageBitmap(fallback);
		else
			setImageBitmap(ThumbnailUtils.extractThumbnail(photo, size, size,
					ThumbnailUtils.OPTIONS_RECYCLE_INPUT));
	}
}
