package com.welrerel.buildtools;

import com.intellij.mock.MockProject;
import java.util.EnumSet;
import java.util.Set;
import org.jetbrains.kotlin.android.synthetic.AndroidComponentRegistrar;
import org.jetbrains.kotlin.android.synthetic.AndroidConfigurationKeys;
import org.jetbrains.kotlin.android.synthetic.AndroidExtensionsFeature;
import org.jetbrains.kotlin.compiler.plugin.ComponentRegistrar;
import org.jetbrains.kotlin.config.CompilerConfiguration;

/**
 * Entry point for the real kotlin-android-extensions plugin (relocated to the unshaded compiler).
 * It does what AndroidComponentRegistrar.registerProjectComponents does, minus its first call,
 * Companion.reportRemovedError(), which since Kotlin 1.8 reports an ERROR ("The Android extensions
 * ('kotlin-android-extensions') compiler plugin is no longer supported...") and so fails every compilation.
 */
public final class KaeRegistrar implements ComponentRegistrar {
  @Override
  public void registerProjectComponents(MockProject project, CompilerConfiguration configuration) {
    Set<AndroidExtensionsFeature> features = configuration.get(AndroidConfigurationKeys.INSTANCE.getFEATURES());
    if (features == null) features = EnumSet.allOf(AndroidExtensionsFeature.class);
    boolean experimental = "true".equals(configuration.get(AndroidConfigurationKeys.INSTANCE.getEXPERIMENTAL()));
    if (features.contains(AndroidExtensionsFeature.PARCELIZE)) {
      AndroidComponentRegistrar.Companion.registerParcelExtensions(project);
    }
    if (features.contains(AndroidExtensionsFeature.VIEWS)) {
      AndroidComponentRegistrar.Companion.registerViewExtensions(configuration, experimental, project);
    }
  }
}
