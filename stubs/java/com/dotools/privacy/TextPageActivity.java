/* Stand-in for the maker's privacy library: a plain page with a title bar and a text. */
package com.dotools.privacy;

import android.app.Activity;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Shows a text under a title that finishes the page when tapped. Extra isShowTitle false hides the
 * title.
 */
abstract class TextPageActivity extends Activity {
  protected LinearLayout page;

  protected void showPage(String title, String text) {
    page = new LinearLayout(this);
    page.setOrientation(LinearLayout.VERTICAL);
    page.setPadding(32, 32, 32, 32);
    TextView titleView = new TextView(this);
    titleView.setText("< " + title);
    titleView.setTextSize(18);
    titleView.setGravity(Gravity.CENTER_VERTICAL);
    titleView.setOnClickListener(v -> finish());
    titleView.setVisibility(getIntent().getBooleanExtra("isShowTitle", true) ? TextView.VISIBLE : TextView.GONE);
    page.addView(titleView);
    TextView textView = new TextView(this);
    textView.setText(text);
    page.addView(textView);
    setContentView(page);
  }
}
