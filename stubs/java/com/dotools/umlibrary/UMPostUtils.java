/* Stand-in for the maker's analytics library: events are only logged. */
package com.dotools.umlibrary;

import android.content.Context;
import android.util.Log;
import java.util.Map;

public class UMPostUtils {
  public static void onEvent(Context context, String event) {
    Log.i("UMPostUtils", event);
  }

  public static void onEventMap(Context context, String event, Map<String, String> map) {
    Log.i("UMPostUtils", event + " " + map);
  }
}
