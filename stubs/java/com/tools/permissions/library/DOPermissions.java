/* Stand-in for the maker's permission library: asks for runtime permissions and reports the answer. */
package com.tools.permissions.library;

import android.content.Context;
import android.content.pm.PackageManager;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import java.util.ArrayList;
import java.util.List;

public class DOPermissions {
  private static final DOPermissions sInstance = new DOPermissions();

  public interface DOPermissionsCallbacks {
    void onPermissionsGranted(int requestCode, List<String> perms);

    void onPermissionsDenied(int requestCode, List<String> perms);
  }

  public static DOPermissions getInstance() {
    return sInstance;
  }

  public boolean hasPermission(Context context, String... perms) {
    for (String perm : perms) {
      if (ContextCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED) return false;
    }
    return true;
  }

  /** rationale is what the permissions are for. */
  @SuppressWarnings("deprecation")
  public void getPermissions(Fragment host, String rationale, int requestCode, String... perms) {
    host.requestPermissions(perms, requestCode);
  }

  /** Hands a permission result to the host's callbacks: the granted ones, then the denied ones. */
  public void setRequestPermission(Object host, int requestCode, String[] permissions, int[] grantResults) {
    if (!(host instanceof DOPermissionsCallbacks)) return;
    List<String> granted = new ArrayList<>();
    List<String> denied = new ArrayList<>();
    for (int i = 0; i < permissions.length; i++) {
      (grantResults[i] == PackageManager.PERMISSION_GRANTED ? granted : denied).add(permissions[i]);
    }
    DOPermissionsCallbacks callbacks = (DOPermissionsCallbacks) host;
    if (!granted.isEmpty()) callbacks.onPermissionsGranted(requestCode, granted);
    if (!denied.isEmpty()) callbacks.onPermissionsDenied(requestCode, denied);
  }
}
