// Stand-in for the GMF runtime type of this name (not served by any registry): only what SQL Edge calls.
package org.eclipse.gmf.runtime.common.ui.services.parser;

import org.eclipse.core.runtime.IStatus;

/**
 * Result of checking an edit string; code 0 means valid.
 */
public interface IParserEditStatus extends IStatus {
}
