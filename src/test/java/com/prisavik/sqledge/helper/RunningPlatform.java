package com.prisavik.sqledge.helper;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.eclipse.core.internal.runtime.InternalPlatform;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.core.runtime.adaptor.EclipseStarter;
import org.eclipse.core.runtime.spi.IRegistryProvider;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.service.packageadmin.PackageAdmin;

/**
 * The platform as the running program has it, for tests of code that asks it for adapters or for
 * the program's icons: the OSGi framework of ConfigurationArea, the runtime platform started in
 * it with an (empty) extension registry, and a bundle named com.prisavik.sqledge holding the
 * project's icons.
 */
public final class RunningPlatform {

	public static synchronized void start() throws Exception {
		ConfigurationArea.get();
		BundleContext context = EclipseStarter.getSystemBundleContext();
		if (!Platform.isRunning())
			InternalPlatform.getDefault().start(context);
		if (RegistryFactory.getRegistry() == null) {
			final IExtensionRegistry registry = RegistryFactory.createRegistry(null, new Object(), new Object());
			RegistryFactory.setDefaultRegistryProvider(new IRegistryProvider() {
				public IExtensionRegistry getRegistry() {
					return registry;
				}
			});
		}
		if (Platform.getBundle("com.prisavik.sqledge") != null)
			return;
		File root = Files.createTempDirectory("sqledge-bundle").toFile();
		new File(root, "META-INF").mkdirs();
		FileWriter manifest = new FileWriter(new File(root, "META-INF/MANIFEST.MF"));
		manifest.write("Manifest-Version: 1.0\nBundle-ManifestVersion: 2\nBundle-SymbolicName: com.prisavik.sqledge\n\n");
		manifest.close();
		copy(new File("icons"), new File(root, "icons"));
		Bundle bundle = context.installBundle("reference:" + root.toURI());
		PackageAdmin admin = (PackageAdmin) context.getService(context.getServiceReference(PackageAdmin.class.getName()));
		admin.resolveBundles(new Bundle[] { bundle });
	}

	private static void copy(File from, File to) throws Exception {
		if (from.isDirectory()) {
			to.mkdirs();
			for (File child : from.listFiles())
				copy(child, new File(to, child.getName()));
		} else {
			Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
	}
}
