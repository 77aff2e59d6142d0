// Stand-in for the GMF runtime type of this name (not served by any registry): only what SQL Edge calls.
package org.eclipse.gmf.runtime.draw2d.ui.render.internal;

/**
 * Told when an image whose rendering was put off has been rendered (SQL Edge renders at once,
 * so it only passes this type along).
 */
public interface RenderingListener {
}
