/*
 * Builds the help screen in code, without a layout file: a padded TextView of HTML placed inside a
 * ScrollView.
 */
package com.talviro.mobileclient.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.ScrollView;
import android.widget.TextView;

import com.talviro.mobileclient.R;
import com.talviro.mobileclient.config.Config;

/**
 * Shows the help text and, below it, the help link, which opens in the browser.
 */
public class HelpActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Config.setTheme(this);
        super.onCreate(savedInstanceState);

        TextView help = new TextView(this);
        // 16 dp converted to pixels, for example 32 px at density 2.0. The cast truncates.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        help.setPadding(padding, padding, padding, padding);
        // The help link string serves as both the href and the visible text of the anchor.
        help.setText(Html.fromHtml(getString(R.string.help_message) + "<br><br><a href=\"" + getString(R.string.help_link) + "\">" + getString(R.string.help_link) + "</a>"));
        // Without this movement method the anchor would show but not respond to taps.
        help.setMovementMethod(LinkMovementMethod.getInstance());

        // The ScrollView lets help text longer than the screen scroll.
        ScrollView scroll = new ScrollView(this);
        scroll.addView(help);
        setContentView(scroll);
    }
}
