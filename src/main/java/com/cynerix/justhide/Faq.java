/*
 * Shows the FAQ text in the shared text_page layout, with no title bar.
 */
package com.cynerix.justhide;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

/**
 * Shows the frequently asked questions.
 */
public class Faq extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, because the platform throws once
        // the content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.text_page);
        ((TextView) findViewById(R.id.pageText)).setText(R.string.faq_text);
    }
}
