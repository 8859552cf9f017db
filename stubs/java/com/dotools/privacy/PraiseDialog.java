/* Stand-in for the maker's privacy library: the rating dialog, with its buttons and a "don't ask again" box. */
package com.dotools.privacy;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Builds its layout in code: a prompt, three buttons that each dismiss the dialog before calling
 * their listener method, and a box that reports its checked state.
 */
public class PraiseDialog extends Dialog {
  private final PraiseBtnClickListener listener;

  public interface PraiseBtnClickListener {
    void onThumbUpClick();

    void onComplainClick();

    void onCloseClick();

    void onCheckedClick(boolean checked);
  }

  public PraiseDialog(Context context, PraiseBtnClickListener listener) {
    super(context);
    this.listener = listener;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    LinearLayout layout = new LinearLayout(getContext());
    layout.setOrientation(LinearLayout.VERTICAL);
    layout.setPadding(32, 32, 32, 32);
    TextView text = new TextView(getContext());
    text.setText("喜欢我们的应用吗?");
    layout.addView(text);
    layout.addView(button("好评", () -> listener.onThumbUpClick()));
    layout.addView(button("吐槽", () -> listener.onComplainClick()));
    layout.addView(button("关闭", () -> listener.onCloseClick()));
    CheckBox check = new CheckBox(getContext());
    check.setText("不再提示");
    check.setOnCheckedChangeListener((v, checked) -> listener.onCheckedClick(checked));
    layout.addView(check);
    setContentView(layout);
  }

  private Button button(String label, Runnable action) {
    Button button = new Button(getContext());
    button.setText(label);
    button.setOnClickListener(v -> {
      dismiss();
      action.run();
    });
    return button;
  }
}
