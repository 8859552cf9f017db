/*
 * Holds the tab fragment layout's views, looked up once by id in the constructor: a reload button
 * and the list.
 */
package com.welrerel.babyw.databinding;

import android.view.View;
import android.widget.Button;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.welrerel.babyw.R;

/** Binding of layout fragment_tab, in the shape the data binding generator gives. */
public class FragmentTabBinding extends ViewDataBinding {
  public final Button reloadBtn;

  public final RecyclerView tabList;

  public FragmentTabBinding(View root) {
    super(root);
    this.reloadBtn = root.findViewById(R.id.reload_btn);
    this.tabList = root.findViewById(R.id.tab_list);
  }

  /**
   * No variables are bound in this layout, so there is nothing pending to apply.
   */
  @Override
  public void executePendingBindings() {
  }
}
