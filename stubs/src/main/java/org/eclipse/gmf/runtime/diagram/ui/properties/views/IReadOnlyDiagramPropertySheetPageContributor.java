// Stand-in for the GMF runtime type of this name (not served by any registry): only what SQL Edge calls.
package org.eclipse.gmf.runtime.diagram.ui.properties.views;

/**
 * Marks a property sheet contributor whose properties are shown read-only.
 */
public interface IReadOnlyDiagramPropertySheetPageContributor {
}
