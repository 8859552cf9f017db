/*
 * Stand-in for the data binding runtime (not served). A layout "item_foo" is bound by the app's generated
 * class <package>.databinding.ItemFooBinding, built on the inflated root view.
 */
package androidx.databinding;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class DataBindingUtil {
  @SuppressWarnings("unchecked")
  public static <T extends ViewDataBinding> T inflate(LayoutInflater inflater, int layoutId, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(layoutId, parent, false);
    if (attachToParent) parent.addView(root);
    Context context = inflater.getContext();
    StringBuilder name = new StringBuilder();
    for (String part : context.getResources().getResourceEntryName(layoutId).split("_")) {
      name.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
    }
    try {
      return (T) Class.forName(context.getPackageName() + ".databinding." + name + "Binding")
          .getConstructor(View.class).newInstance(root);
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException("no binding for layout " + name, e);
    }
  }
}
