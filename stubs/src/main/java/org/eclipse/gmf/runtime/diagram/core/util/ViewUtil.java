// Stand-in for the GMF runtime type of this name (not served by any registry): only what SQL Edge calls.
package org.eclipse.gmf.runtime.diagram.core.util;

import java.util.Iterator;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.gmf.runtime.notation.View;

/**
 * Lookups on notation views.
 */
public class ViewUtil {

	/**
	 * Returns the semantic element of the view, resolved if it is a proxy.
	 */
	public static EObject resolveSemanticElement(View view) {
		EObject element = view.getElement();
		return element != null && element.eIsProxy() ? EcoreUtil.resolve(element, view) : element;
	}

	/**
	 * Returns the first child view of the given type, or null.
	 */
	public static View getChildBySemanticHint(View view, String semanticHint) {
		for (Iterator it = view.getChildren().iterator(); it.hasNext();) {
			View child = (View) it.next();
			if (semanticHint.equals(child.getType()))
				return child;
		}
		return null;
	}
}
