/* Stand-in for the maker's privacy library: the feedback page; extra isShowTitle hides its title bar. */
package com.dotools.privacy;

import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

/**
 * Adds a field and a submit button. Blank input toasts a prompt, and anything else thanks the user
 * and finishes.
 */
public class WebFeedBackActivity extends TextPageActivity {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    showPage("意见反馈", "请写下您的意见或建议:");
    EditText edit = new EditText(this);
    page.addView(edit);
    Button submit = new Button(this);
    submit.setText("提交");
    submit.setOnClickListener(v -> {
      if (edit.getText().toString().trim().isEmpty()) {
        Toast.makeText(this, "请输入内容", Toast.LENGTH_LONG).show();
      } else {
        Toast.makeText(this, "感谢您的反馈", Toast.LENGTH_LONG).show();
        finish();
      }
    });
    page.addView(submit);
  }
}
