/*
 * Keeps the process-wide list of JDBC providers, loaded once from a line-based config file and
 * written back in the same layout. Each provider has an integer kind id assigned from a running
 * maximum, a driver name used for lookups, a load mode and a list of jar paths. getInstance makes
 * sure the connection manager is initialized before the first load. Edits set a modified flag that
 * persistChanges combines with each provider's dirty flag to decide whether open connections are
 * dropped.
 */
package com.prisavik.sqledge.helper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class JdbcProviders {
    /**
     * Highest kind seen so far; load sets it to the largest stored id and addProvider increments
     * it, so after loading kinds 2 and 5 the next added provider gets 6.
     */
    private int maxId = 0;
    private List providers;
    /**
     * Set by addProvider and removeProvider, cleared by persistChanges.
     */
    private boolean modified = false;

    private static JdbcProviders instance = null;
    
    public static final String PROVIDER_FILE_NAME = "jdbcprod.txt";

    public static final String FIELD_SEPARATOR = "|";
    
    /**
     * Synchronized so concurrent first callers cannot create and load two instances; the manager
     * initialization runs on every call, not only the first.
     */
    public static synchronized JdbcProviders getInstance() throws Exception {
    	ConnectionManager2.getInstance().ensureInitialized();

        if (instance == null) {
        	instance = new JdbcProviders();
            instance.load();
        }
        
        return instance;
    }
    
    public List getProviders() {
        // Created lazily so callers can add providers before any load.
        if (providers == null)
            providers = new ArrayList();
        return providers;
    }
    
    public void addProvider(JdbcProvider provider) {
        maxId++;
        provider.setKind(maxId);
        getProviders().add(provider);
        modified = true;
    }
    
    public JdbcProvider newProvider() {
        // The template reuses the current maxId without reserving it; addProvider assigns the real
        // kind.
        return new JdbcProvider(maxId, "", 0, null);
    }
    
    /**
     * Matches by exact, case-sensitive driver name and returns the first hit, or null when nothing
     * has been loaded or added.
     */
    public JdbcProvider findProviderByName(String name) {
        if (providers == null)
            return null;
        
        for (int i = 0; i < providers.size(); i++) {
            JdbcProvider provider = (JdbcProvider) providers.get(i);
            if (name.equals(provider.getDriverName()))
                return provider;
        }
        
        return null;
    }

    public JdbcProvider findProviderById(int kind) {
        if (providers == null)
            return null;
        
        for (int i = 0; i < providers.size(); i++) {
            JdbcProvider provider = (JdbcProvider) providers.get(i);
            if (kind == provider.getKind())
                return provider;
        }
        
        return null;
    }
    
    public List getProviderNames() {
        ArrayList list = new ArrayList(); 

        if (providers == null)
            return list;
        
        for (int i = 0; i < providers.size(); i++) {
            JdbcProvider provider = (JdbcProvider) providers.get(i);
            list.add(provider.getDriverName());
        }

        return list;
    }

    public List getProviderNamesExcept(String name) {
        ArrayList list = new ArrayList(); 

        if (providers == null)
            return list;
        
        for (int i = 0; i < providers.size(); i++) {
            JdbcProvider provider = (JdbcProvider) providers.get(i);
            // The name must be non-null because it is the receiver of equals.
            if (!name.equals(provider.getDriverName()))
                list.add(provider.getDriverName());
        }

        return list;
    }
    
    /**
     * Only the first provider with that name is released and removed.
     */
    public void removeProvider(String name) {
        if (providers == null)
            return;
        
        for (Iterator iter = providers.iterator(); iter.hasNext();) {
            JdbcProvider provider = (JdbcProvider) iter.next();
            if (name.equals(provider.getDriverName())) {
                provider.release();
                iter.remove();
                modified = true;
                return;
            }
        }
    }
    
    public String load() throws Exception {
        try {
            List lines = ConfigFileStore.readLines(PROVIDER_FILE_NAME);
            
            // The list is replaced before the empty check, so an absent or empty file leaves an
            // empty list rather than the previous entries.
            providers = new ArrayList();
            
            if (lines == null || lines.isEmpty())
                return null;
            
            // insert entries into master list
            String[] strings = (String []) lines.toArray(new String[0]);
            String skinName = strings[0];
        
            int i = 0;
            maxId = 0;
            for (int len = strings.length; i + 2 < len; i++) {
                int kind = Integer.parseInt(strings[i]);
                if (maxId < kind)
                    maxId = kind;

                String name = strings[i + 1];
                String lmodestr = strings[i + 2];
                
                ArrayList jars = new ArrayList();
                for (i += 3; i < len; i++) {
                    if (FIELD_SEPARATOR.equals(strings[i]))
                        break;
                    jars.add(strings[i]);
                }
                
                int loadMode = Integer.parseInt(lmodestr);
                
                JdbcProvider provider = new JdbcProvider(kind, name, loadMode, jars);
                
                providers.add(provider);
            }
            
            return null;
            
        }
        catch (Exception ex) {
            String em = "failed to load JDBC Provider information. Errors are " + ex.getLocalizedMessage();
            // Any read or parse failure, such as a non-numeric kind, surfaces as a new Exception
            // carrying only the message text.
            throw new Exception(em);
        }
    }
    
    /**
     * Writes the same record layout that load reads. A write failure is rethrown as an unchecked
     * exception.
     */
    public void save() {
        List lines = new ArrayList();
        
        if (providers != null) {
            for (int i = 0; i < providers.size(); i++) {
                JdbcProvider provider = (JdbcProvider) providers.get(i);
                
                // Field order must stay in step with load; every record ends with the separator
                // even when it has no jars.
                lines.add(Integer.toString(provider.getKind()));
                lines.add(provider.getDriverName());
                
                lines.add(Integer.toString(provider.getLoadMode()));
                
                List jarPaths = provider.getJarPaths();
                if (jarPaths != null) {
                    lines.addAll(jarPaths);
                }
                
                lines.add(FIELD_SEPARATOR);
            }
        }
        
        try {
            ConfigFileStore.writeLines(PROVIDER_FILE_NAME, lines);
        }
        catch (Exception ex) {
            throw new RuntimeException("failed to save JDBC Provider information. Errors are " + ex.getLocalizedMessage(), ex);
        }
    }

    public void persistChanges() {
        // Each dirty provider counts as a change and has its flag cleared, so the same edit is not
        // counted twice.
        for (Iterator iter = providers.iterator(); iter.hasNext();) {
            JdbcProvider jprod = (JdbcProvider) iter.next();
            if (jprod.isDirty()) {
                modified = true;
                jprod.setDirty(false);
            }
        }

        if (modified) {
            modified = false;
            
            // Any change disconnects every connection in the registry, when the registry returns
            // an instance.
            ConnectionRegistry im = ConnectionRegistry.peekInstance();
            if (im != null)
                im.disconnectAll();
        }
    }
}
