/* Stand-in for the maker's privacy library: the privacy policy page. */
package com.dotools.privacy;

import android.os.Bundle;

public class PrivacyPolicyActivity extends TextPageActivity {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    showPage("隐私政策", "我们只在提供服务所需的范围内使用您的信息。");
  }
}
