/*
 * Shows the terms text in the shared text_page layout, with no title bar.
 */
package com.cynerix.justhide;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

/**
 * Shows the terms and conditions.
 */
public class Terms extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView; the platform throws if it is
        // called after the content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.text_page);
        ((TextView) findViewById(R.id.pageText)).setText(R.string.terms_text);
    }
}
