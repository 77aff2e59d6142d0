// Stand-in for the GMF runtime type of this name (not served by any registry): only what SQL Edge calls.
package org.eclipse.gmf.runtime.diagram.ui.l10n;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * Shared diagram images, one per icon path. The icons SQL Edge asks for are drawn into its own
 * bundle under the same paths; a path found nowhere gives JFace's missing image.
 */
public class SharedImages {

	private static final Map images = new HashMap();

	public static Image get(String key) {
		Image image = (Image) images.get(key);
		if (image == null) {
			ImageDescriptor d = Platform.isRunning() ? AbstractUIPlugin.imageDescriptorFromPlugin("com.prisavik.sqledge", key) : null;
			image = (d != null ? d : ImageDescriptor.getMissingImageDescriptor()).createImage();
			images.put(key, image);
		}
		return image;
	}
}
