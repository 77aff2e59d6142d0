/*
 * Holds the one plugin instance and hands the shared color, image and font caches to the rest of
 * the program. The constructor records itself as the static instance and pulls the three cache
 * singletons. stop releases their resources, then clears the instance, so getDefault returns null
 * afterwards.
 */
package com.prisavik.sqledge;

import com.prisavik.sqledge.helper.ColorManager;
import com.prisavik.sqledge.helper.FontCache2;
import com.prisavik.sqledge.helper.ImageRegistry;

import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * 插件入口。
 */
public class SqlEdgePlugin extends AbstractUIPlugin {
  //The shared instance.
  private static  SqlEdgePlugin plugin;

  public ColorManager colorProvider;

  public ImageRegistry imageProvider;

  public FontCache2 fontProvider;

  /**
   * The constructor.
   */
  public SqlEdgePlugin() {
    // Set in the constructor, so getDefault works even before start runs.
    plugin = this;
    colorProvider = ColorManager.getInstance();
    imageProvider = ImageRegistry.getInstance();
    fontProvider = FontCache2.getInstance();
  }

  /**
   * This method is called upon plug-in activation.
   */
  public void start(BundleContext context) throws Exception {
    super.start(context);
  }

  /**
   * This method is called when the plug-in is stopped.
   */
  public void stop(BundleContext context) throws Exception {
    // Resources are released before super.stop. The provider fields are nulled, so the image
    // getters must not be used after stop.
    colorProvider.disposeColors();
    colorProvider = null;
    imageProvider.disposeImages();
    imageProvider = null;
    fontProvider.disposeAll();
    fontProvider = null;
    super.stop(context);
    plugin = null;
  }

  /**
   * Returns the shared instance. 启动时，就按顺序初始化了实例。后续可直接调用。
   */
  public static SqlEdgePlugin getDefault() {
    return plugin;
  }

  public ColorManager getColorProvider() {
    return colorProvider;
  }

  public Image getRunningImage() {
    return imageProvider.getImage(ImageRegistry.BUSY_ICON);
  }

  public Image getSQLFileImage() {
    return imageProvider.getImage(ImageRegistry.SQL_FILE_ICON);
  }

  public static ClassLoader getPluginClassLoader() {
    // Depends on the static instance, so it needs a constructed, not yet stopped plugin.
    return plugin.getClass().getClassLoader();
  }
  
  public static void saveSettings() {
    getDefault().saveDialogSettings();
  }
}
