// Stand-in for the GMF runtime type of this name (not served by any registry): only what SQL Edge calls.
package org.eclipse.gmf.runtime.common.ui.services.properties;

/**
 * Created once by the property section; no adapter is asked of it.
 */
public class PropertiesServiceAdapterFactory {
}
