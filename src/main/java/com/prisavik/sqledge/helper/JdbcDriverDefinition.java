/*
 * Holds one JDBC provider's settings: a driver type number, a provider name, an unload policy and
 * a list of driver file paths. From those paths it lazily builds a single class loader. Changing
 * the name, policy or files raises a dirty flag, which callers read and reset with isDirty and
 * setDirty. Replacing the files or calling releaseDriver drops the cached loader (under MODE_THREE
 * its resources are released first), so the next createClassLoader call builds a new one from the
 * current paths. Loader creation, file replacement and release are synchronized on the instance.
 */
package com.prisavik.sqledge.helper;

import com.prisavik.sqledge.SqlEdgePlugin;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class JdbcDriverDefinition {
   /**
    * Policy codes for unloadPolicy. isValidPolicy and usesDefaultPolicy accept only MODE_NONE and
    * MODE_THREE, and only MODE_THREE changes what unloadClassLoader does.
    */
   public static final int MODE_NONE = 0;
   public static final int MODE_ONE = 1;
   public static final int MODE_TWO = 2;
   public static final int MODE_THREE = 3;
   public static final int MODE_FOUR = 4;
   public static final int MODE_FIVE = 5;
   public static final int MODE_SIX = 6;
   public static final int MODE_SEVEN = 7;
   public static final int MODE_EIGHT = 8;
   public static final int MODE_NINE = 9;
   public static final int MODE_TEN = 10;

   public static final int MODE_LIMIT = 1000;


   private int driverType;
   private String providerName;
   private int unloadPolicy; // one of the MODE_XXX constants
   /**
    * Elements must be Strings, because createClassLoader casts each one. The constructor and both
    * setters copy into this list rather than keep the caller's list.
    */
   private List driverFiles; // driver file paths
   private boolean dirty;
   /**
    * Cached loader. It is null until createClassLoader succeeds, and null again after
    * unloadClassLoader.
    */
   private PluginClassLoader classLoader = null;

   public JdbcDriverDefinition(int driverType, String providerName, int unloadPolicy, List driverFiles) {
      this.driverType = driverType;
      this.providerName = providerName;
      this.unloadPolicy = unloadPolicy;
      this.driverFiles = new ArrayList();
      if (driverFiles != null) {
         this.driverFiles.addAll(driverFiles);
      }

      classLoader = null;
      dirty = false;
   }

   public void setProviderName(String providerName) {
      this.providerName = providerName;
      dirty = true;
   }
   public String getProviderName() {
      return providerName;
   }

   public void setUnloadPolicy(int unloadPolicy) {
      this.unloadPolicy = unloadPolicy;
      dirty = true;
   }

   public int getUnloadPolicy() {
      return unloadPolicy;
   }

   /**
    * Gives the same answer as isValidPolicy for the current policy: true for MODE_NONE or
    * MODE_THREE, false for every other code.
    */
   public boolean usesDefaultPolicy() {
      if (unloadPolicy == MODE_NONE || unloadPolicy == MODE_THREE) {
         return true;
      } else {
         return false;
      }
   }

   public static boolean isValidPolicy(int mode) {
      return (mode == MODE_NONE || mode == MODE_THREE) ? true : false;
   }

   public int getDriverType() {
      return driverType;
   }

   /**
    * Unlike the other setters, this one leaves the dirty flag unchanged and keeps any cached class
    * loader.
    */
   public void setDriverType(int driverType) {
      this.driverType = driverType;

   }

   /**
    * Copies the new paths, then drops the cached loader, so a loader built from the old files is
    * not returned afterwards. A null list leaves the list empty.
    */
   public synchronized void setDriverFiles(List driverFiles) {
      this.driverFiles.clear();
      if (driverFiles != null) {
         this.driverFiles.addAll(driverFiles);
      }
      unloadClassLoader();
      dirty = true;
   }

   /**
    * Array form of setDriverFiles with the same effects. A null array leaves the list empty.
    */
   public synchronized void setDriverFileArray(String[] files) {
      driverFiles.clear();
      if (files != null) {
         for (int i = 0; i < files.length; i++) {
            driverFiles.add(files[i]);
         }
      }
      unloadClassLoader();
      dirty = true;
   }

   /**
    * Returns the internal list itself, not a copy. Edits made through it neither set dirty nor
    * reset the cached loader.
    */
   public List getDriverFiles() {
      return driverFiles;
   }

   public void setDirty(boolean v) {
      dirty = v;
   }

   public boolean isDirty() {
      return dirty;
   }

   /**
    * Returns the cached loader when one exists. Otherwise the list must be non-empty and every
    * path must exist on disk. Each path becomes a file URL in list order, so paths a.jar and b.jar
    * give a two-element array with a.jar first. The new loader is parented on SqlEdgePlugin's
    * loader. The first missing path throws, and nothing is cached.
    */
   public synchronized PluginClassLoader createClassLoader() throws Exception {
      if (classLoader != null) {
         return classLoader;
      }
      if (driverFiles == null || driverFiles.isEmpty()) {
         throw new Exception(new StringBuffer("No driver file is defined for JDBC Provider '").append(providerName).append("'.").toString());
      }

      URL[] urlArray = new URL[driverFiles.size()];
      for (int i = 0; i < driverFiles.size(); i++) {
         File f = new File((String)driverFiles.get(i));
         if (!f.exists()) {
            throw new Exception(new StringBuffer("Unable to find driver file '").append(driverFiles.get(i)).append("'.").toString());
         }
         URL u = f.toURL();
         urlArray[i] = u;
      }

      ClassLoader parent = SqlEdgePlugin.getPluginClassLoader();
      classLoader = new PluginClassLoader(urlArray, parent);
      return classLoader;
   }

   /**
    * Called only from synchronized methods. Under MODE_THREE the loader's resources are released
    * before the reference is dropped; under any other policy the reference is just cleared.
    */
   private void unloadClassLoader() {
      if (classLoader != null) {
         if (unloadPolicy == MODE_THREE) {
            // we need to unload the class loader
            classLoader.releaseResources();
         }
         classLoader = null;
      }
   }
   
   public synchronized void releaseDriver() {
      unloadClassLoader();
   }

}
