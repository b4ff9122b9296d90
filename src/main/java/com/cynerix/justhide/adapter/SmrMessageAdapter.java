/*
 * Shows a conversation thread as chat bubbles, one row per SmrMessageWrapper. Each message gets
 * smiley spans, then clickable web and phone links, with its time below. Type "2" sits on the
 * right with the sent background; other types sit on the left. With mask 1 the text is drawn
 * transparent, and a double tap, two taps within 250 ms, reveals it for ten seconds. The tap
 * counter i is one field for the whole adapter, while each row keeps its own Handler for the
 * timers.
 */
package com.cynerix.justhide.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cynerix.justhide.R;
import com.cynerix.justhide.wrapper.SmileyParser;
import com.cynerix.justhide.wrapper.SmrMessageWrapper;

import java.util.List;

public class SmrMessageAdapter extends BaseAdapter {
	Context context;
	List<SmrMessageWrapper> smrMessageWrappers;
	private LayoutInflater inflater;
	/**
	 * mask 1 turns on hidden mode. i counts taps toward a double tap and is shared by all rows.
	 */
	int mask,i=0;

	public SmrMessageAdapter(Context context,
			List<SmrMessageWrapper> smrMessageWrappers, ListView mListView,
			int mask) {
		this.context = context;
		this.smrMessageWrappers = smrMessageWrappers;
		inflater = LayoutInflater.from(mListView.getContext());
		this.mask = mask;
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

		LinearLayout messageLayout;
		TextView message;
		TextView messageBottom;
		/**
		 * Created when the row is inflated, so its timers run on the thread that binds rows.
		 */
		Handler handler;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		try {
			final ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.sms_row, null);
				holder = new ViewHolder();

				holder.messageLayout = (LinearLayout) convertView
						.findViewById(R.id.message_layout);
				holder.message = (TextView) convertView
						.findViewById(R.id.message_text);
				holder.messageBottom = (TextView) convertView
						.findViewById(R.id.message_bottom_text);

				holder.handler = new Handler();
				convertView.setTag(holder);
			} else
				holder = (ViewHolder) convertView.getTag();

			holder.message.setText(SmileyParser.getInstance().addSmileySpans(
					smrMessageWrappers.get(position).getSmrMessage()));

			// Copies the text, with its smiley spans, into a spannable so Linkify can add link
			// spans next to them.
			SpannableString s = new SpannableString(holder.message.getText());

			// now linkify the spannable
			Linkify.addLinks(s, Linkify.WEB_URLS | Linkify.PHONE_NUMBERS);
			holder.message.setText(s);
			// Without a movement method the link spans do not respond to taps.
			holder.message.setMovementMethod(LinkMovementMethod.getInstance());
			holder.messageBottom.setText(smrMessageWrappers.get(position)
					.getSmrTime());

			// The bubble's own params object is changed here and applied again once the gravity is
			// set.
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.messageLayout
					.getLayoutParams();
			// Type "2" is drawn as a sent bubble on the right. Every other type is drawn as a
			// received bubble on the left, a null type too.
			if ("2".equals(smrMessageWrappers.get(position).getSmrType())) {
				holder.messageLayout.setBackgroundResource(R.drawable.msg_send);
				lp.gravity = Gravity.RIGHT;
			} else {
				holder.messageLayout
						.setBackgroundResource(R.drawable.msg_receive);
				lp.gravity = Gravity.LEFT;
			}

				// in hidden mode a double tap reveals the message for ten seconds
				holder.message.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Taps do nothing outside hidden mode.
						if (mask == 1) {
							i++;
							final Handler handler=holder.handler;
							Runnable runnable = new Runnable() {
								
								@Override
								public void run() {
									i=0;
								}
							};

							// The first tap schedules a reset after 250 ms; a second tap before
							// then counts as a double tap. For example, taps at 0 and 100 ms
							// reveal the text, while a tap at 300 ms starts a new count.
							if(i == 1){								
								handler.postDelayed(runnable, 250);
							}else if(i == 2){
								i=0;
								// Transparent text means the message is hidden: it is shown, all
								// pending callbacks on this row's handler are dropped (the tap
								// reset and any earlier hide), and a hide is scheduled after 10000
								// ms. A double tap on visible text hides it at once.
								if(holder.message.getCurrentTextColor()==Color.TRANSPARENT){
									holder.message.setTextColor(Color.BLACK);
									holder.message.setLinkTextColor(Color.BLUE);
									handler.removeCallbacksAndMessages(null);
									handler.postDelayed(new Runnable() {
										
										@Override
										public void run() {
											// Hides only if the text is still shown, so a message
											// already hidden by a double tap is left as it is.
											if(holder.message.getCurrentTextColor()==Color.BLACK)
											{
												holder.message.setTextColor(Color.TRANSPARENT);
												holder.message.setLinkTextColor(Color.TRANSPARENT);
											}
										}
									}, 10000);
								}
								else
								{
									holder.message.setTextColor(Color.TRANSPARENT);
									holder.message.setLinkTextColor(Color.TRANSPARENT);
								}
							}
						}
					}
				});
				

			holder.messageLayout.setLayoutParams(lp);

			// Colours are set on every bind, so a reused row starts hidden in mask 1 even if it
			// was revealed for an earlier position.
			if (mask == 1) {
				holder.message.setTextColor(Color.TRANSPARENT);
				holder.message.setLinkTextColor(Color.TRANSPARENT);
			} else {
				holder.message.setTextColor(Color.BLACK);
				holder.message.setLinkTextColor(Color.BLUE);
			}
			holder.messageBottom.setTextColor(Color.BLACK);

			

		} catch (Exception e) {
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
