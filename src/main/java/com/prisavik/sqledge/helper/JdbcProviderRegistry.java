package com.prisavik.sqledge.helper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A singleton class that manages information about available JDBC Provider list.
 *
 */
public class JdbcProviderRegistry {

    private List jdbcProviders;

    // highest driver type assigned so far
    private int nextId = 0;

    // Flag indicating that provider information may have been modified.
    private boolean dirty = false;

    // Singleton instance
    private static JdbcProviderRegistry instance = null;

    public static final String PROVIDER_FILE_NAME = "jdbcprod.txt";
    public static final String SEPARATOR = "|";

    /**
     * Get the singleton instance of JdbcProviderRegistry.
     *
     * @return JdbcProviderRegistry
     * @throws Exception
     */
    public static synchronized JdbcProviderRegistry getInstance()
        throws Exception {
        // Verify license before returning the instance
        LicenseManager.getInstance().verify();

        // The license is verified on every call, not only the first.
        if (instance == null) {
            JdbcProviderRegistry registry = new JdbcProviderRegistry();
            registry.load();
            instance = registry;
        }

        return instance;
    }

    /**
     * Returns a list of JDBC Providers as JdbcDriverDefinition objects.
     * NOTE: Caller shall not modify the list.
     * @return List
     */
    public List getProviders() {
        // Returns the live backing list, which is created empty on first use.
        if (jdbcProviders == null) {
            jdbcProviders = new ArrayList();
        }

        return jdbcProviders;
    }

    /**
     * Add a provider to the list.
     * @param provider JdbcDriverDefinition
     */
    public void addProvider(JdbcDriverDefinition provider) {
        // Assign an ID to the new driver
        provider.setDriverType(++nextId);

        // The type was assigned by pre-incrementing nextId. After loading types 3 and 7, nextId is
        // 7 and the added provider gets 8. In an empty registry the first provider gets 1.
        getProviders().add(provider);

        dirty = true;
    }

    /**
     * Create a new provider each time it is called, with default values.
     * @return JdbcDriverDefinition
     */
    public JdbcDriverDefinition createProvider() {
        // The draft carries the current nextId, which equals the latest type already assigned.
        // addProvider replaces it with a fresh type.
        return new JdbcDriverDefinition(nextId, "", 0, null);
    }

    /**
     * Find a JDBC Provider by name
     * @param name name of the provider to look for
     * @return JdbcDriverDefinition, null if not found
     */
    public JdbcDriverDefinition findProviderByName(String name) {
        if (jdbcProviders == null) {
            return null;
        }

        for (int i=0; i<jdbcProviders.size(); i++) {
            JdbcDriverDefinition provider = (JdbcDriverDefinition)jdbcProviders.get(i);

            // name must not be null. The first provider with that name is returned.
            if (name.equals(provider.getProviderName())) {
                return provider;
            }
        }

        return null;
    }

    /**
     * Find a JDBC Provider by its ID
     * @param driverType ID of the provider to look for
     * @return JdbcDriverDefinition, null if not found
     */
    public JdbcDriverDefinition findProviderById(int driverType) {
        if (jdbcProviders == null) {
            return null;
        }

        for (int i=0; i<jdbcProviders.size(); i++) {
            JdbcDriverDefinition provider = (JdbcDriverDefinition)jdbcProviders.get(i);

            if (driverType == provider.getDriverType()) {
                return provider;
            }
        }

        return null;
    }


    /**
     * Get a list of JDBC Providers. (For UI list display)
     * @return List String list of providers
     */
    public List getProviderNames() {
        List names = new ArrayList();
        if (jdbcProviders == null) {
            return names;
        }

        for (int i=0; i<jdbcProviders.size(); i++) {
            JdbcDriverDefinition provider = (JdbcDriverDefinition)jdbcProviders.get(i);
            names.add(provider.getProviderName());
        }

        return names;
    }

    /**
     * Get a list of JDBC Providers. (For UI list display)
     * @param except Get provider names except this one
     * @return List String list of providers
     */
    public List getProviderNamesExcept(String except) {
        List names = new ArrayList();
        if (jdbcProviders == null) {
            return names;
        }

        for (int i=0; i<jdbcProviders.size(); i++) {
            JdbcDriverDefinition provider = (JdbcDriverDefinition)jdbcProviders.get(i);

            // except must not be null.
            if (! except.equals(provider.getProviderName())) {
                names.add(provider.getProviderName());
            }
        }

        return names;
    }


    /**
     * Remove a JDBC provider from the list
     * @param name provider name
     */
    public void removeProvider(String name) {
        if (jdbcProviders == null) {
            return;
        }

        for (Iterator it = jdbcProviders.iterator(); it.hasNext();) {
            JdbcDriverDefinition provider=(JdbcDriverDefinition)it.next();
            // Only the first provider with the name is removed, and its driver is released before
            // removal.
            if (name.equals(provider.getProviderName())) {
                // disconnect driver
                provider.releaseDriver();
                it.remove();

                dirty = true;
                break;
            }
        }
    }

    //
    // Load/save...
    //
    /**
     * Loads the JDBC driver information.  If error occurs, an exception is thrown and the
     * list of drivers is not reloaded.
     * @return always null
     * @throws Exception error generated reading the file
     */
    public String load()
                throws Exception {
        try {
            List lines = FileStore.readLines(PROVIDER_FILE_NAME);

            // The list is replaced before parsing. A missing or empty file therefore yields an
            // empty registry, and a parse error leaves only the entries read before the failure.
            jdbcProviders = new ArrayList();

            if ((lines == null) || lines.isEmpty()) {
                return null;
            }

            String[] array = (String[])lines.toArray(new String[0]);
            String id = array[0];

            // Just find the largest one already assigned in a file.
            nextId = 0;

            // Each entry has a type line, a name line, an unload policy line, zero or more driver
            // file lines and a "|" line, for example 3, MyDriver, 0, a.jar, b.jar, |. An entry
            // starts only when at least three lines remain, so a shorter tail is ignored.
            for (int i = 0, n = array.length; (i + 2) < n; i++) {
                // Read driver type:
                int driverType = Integer.parseInt(array[i]);
                // nextId becomes the largest type in the file, not the count of entries. Types 2
                // and 9 give nextId 9.
                if (nextId < driverType) {
                    nextId = driverType;
                }

                // Read provider name:
                String providerName = array[++i];

                // Read unload policy:
                String unloadPolicy = array[++i];

                // Files: "|" marks end of files
                List driverFiles = new ArrayList();

                int k = i + 1;
                for (; k < n; k++) {
                    String id2 = array[k];

                    // Stop at next "|"
                    if (JdbcProviderRegistry.SEPARATOR.equals(id2)) {
                        break;
                    }

                    driverFiles.add(id2);
                }
                // i now points at the "|" line, or at n when the separator is missing. The loop's
                // i++ then steps to the next entry's type line. A driver file entry equal to "|"
                // would end that file list early.
                i = k;

                int policy = Integer.parseInt(unloadPolicy);
                JdbcDriverDefinition jdbcType =
                    new JdbcDriverDefinition(driverType, providerName, policy, driverFiles);
                jdbcProviders.add(jdbcType);
            }
        } catch (Exception e) {
            // Any failure, including a non-numeric type or policy line, is rethrown as a plain
            // Exception that carries only the message.
            String errorMessage =
                "failed to load JDBC Provider information. Errors are "
                    + e.getLocalizedMessage();
            throw new Exception(errorMessage);
        }

        return null;
    }

    /**
     * Saves the JDBC drivers to a local config file.  Each driver is stored as a set of lines.
     */
    public void save() {
        // Lines are written in the order load reads them. A provider with no driver files still
        // gets its "|" terminator.
        List lines = new ArrayList();
        if (jdbcProviders != null) {
            for (int i = 0; i < jdbcProviders.size(); i++) {
                JdbcDriverDefinition provider = (JdbcDriverDefinition)jdbcProviders.get(i);

                // Driver type:
                lines.add(Integer.toString(provider.getDriverType()));

                // Provider name:
                lines.add(provider.getProviderName());

                // Unload policy:
                lines.add(Integer.toString(provider.getUnloadPolicy()));

                // Files:
                // | marks end of files
                List driverFiles = provider.getDriverFiles();
                if (driverFiles != null) {
                    lines.addAll(driverFiles);
                }
                lines.add(SEPARATOR);
            }
        }

        try {
            FileStore.writeLines(PROVIDER_FILE_NAME, lines);
        } catch (Exception e) {
            throw new RuntimeException(
                "failed to save JDBC Provider information. Errors are "
                    + e.getLocalizedMessage());
        }
    }


    /**
     * Determines if the configuration of any provider has changed and, if so,
     * resets all the connections.
     */
    public void flushChanges() {
        // jdbcProviders must be non-null here. Each provider's dirty flag is cleared as it is
        // folded into the registry flag, so the connections are reset at most once per batch of
        // changes.
        for (Iterator iter=jdbcProviders.iterator(); iter.hasNext();) {
            JdbcDriverDefinition def=(JdbcDriverDefinition)iter.next();
            if (def.isDirty()) {
                dirty = true;
                def.setDirty(false);
            }
        }

        if (dirty) {
            // The flag is cleared before the reset, so an exception from resetAll does not cause
            // another reset on the next call.
            dirty = false;

            // Reset all the connections
            ConnectionRegistry registry = ConnectionRegistry.getInstance();
            if (registry != null) {
                registry.resetAll();
            }
        }
    }

}
