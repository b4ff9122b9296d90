/*
 * Turns text smileys into inline images through one shared instance. The constructor builds a map
 * from smiley text to drawable and compiles one alternation pattern from its keys. addSmileySpans
 * puts an ImageSpan over each match. getInstance returns null until init has run.
 */
package com.cynerix.justhide.wrapper;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;

import com.cynerix.justhide.R;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns common text smileys into images. init must be called before getInstance.
 */
public class SmileyParser {

	private static SmileyParser instance;

	private final Context context;
	/**
	 * Insertion order fixes the order of the alternatives in the compiled pattern.
	 */
	private final Map<String, Integer> smileys = new LinkedHashMap<String, Integer>();
	private final Pattern pattern;

	private SmileyParser(Context context) {
		this.context = context;
		smileys.put(":-)", R.drawable.smiley_happy);
		smileys.put(":)", R.drawable.smiley_happy);
		smileys.put(":-(", R.drawable.smiley_sad);
		smileys.put(":(", R.drawable.smiley_sad);
		smileys.put(";-)", R.drawable.smiley_wink);
		smileys.put(";)", R.drawable.smiley_wink);
		StringBuilder regex = new StringBuilder();
		for (String smiley : smileys.keySet()) {
			if (regex.length() != 0)
				regex.append('|');
			// Quoting makes characters such as ")" and "(" match literally instead of as regex
			// syntax.
			regex.append(Pattern.quote(smiley));
		}
		pattern = Pattern.compile(regex.toString());
	}

	public static void init(Context context) {
		// The application context is stored, so the shared instance holds no activity.
		instance = new SmileyParser(context.getApplicationContext());
	}

	public static SmileyParser getInstance() {
		return instance;
	}

	/** Returns the text with each smiley replaced by its image; other text is unchanged. */
	public CharSequence addSmileySpans(CharSequence text) {
		// The builder copies the text unchanged, so match offsets in the text are also valid in
		// the builder.
		SpannableStringBuilder builder = new SpannableStringBuilder(text);
		Matcher matcher = pattern.matcher(text);
		while (matcher.find()) {
			// Each match is one of the map's keys, so the lookup always finds a drawable.
			builder.setSpan(new ImageSpan(context, smileys.get(matcher.group())),
					matcher.start(), matcher.end(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return builder;
	}
}
