// Stand-in for the GMF runtime type of this name (not served by any registry): only what SQL Edge calls.
package org.eclipse.gmf.runtime.emf.ui.services.parser;

import java.util.List;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.gmf.runtime.common.ui.services.parser.IParser;

/**
 * A parser whose text comes from several semantic elements.
 */
public interface ISemanticParser extends IParser {

	boolean areSemanticElementsAffected(EObject listener, Object notification);

	List getSemanticElementsBeingParsed(EObject element);
}
