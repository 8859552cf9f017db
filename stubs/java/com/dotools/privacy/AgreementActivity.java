/* Stand-in for the maker's privacy library: the user agreement page. */
package com.dotools.privacy;

import android.os.Bundle;

public class AgreementActivity extends TextPageActivity {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    showPage("用户协议", "使用本应用即表示您同意本用户协议。");
  }
}
