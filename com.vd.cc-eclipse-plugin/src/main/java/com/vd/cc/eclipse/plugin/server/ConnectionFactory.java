/*
 * Loads the cloud connector implementations contributed to the plugin's extension point and hands
 * out the first one that could be created. getConnector calls load lazily, and load fills a shared
 * static list only while that list is empty. Because of this, a load that finds no extensions or
 * creates no connector is tried again on the next call. Elements that are malformed or fail to
 * instantiate are logged and skipped, so one bad contribution does not stop the scan.
 */
package com.vd.cc.eclipse.plugin.server;

import com.vd.cc.api.CloudConnectorI;
import com.vd.cc.eclipse.plugin.Activator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.jenerateit.util.StringTools;

/**
 * This factory is using the extension registry of Eclipse to collect
 * all cloud connector contributors, which are contributed to extension
 * point 'cloudconnectordelegate'.
 */
public class ConnectionFactory {

	/**
	 * Shared cache of created connectors, in registry iteration order; getConnector always returns
	 * its first element.
	 */
	private final static List<CloudConnectorI> servers = new ArrayList<CloudConnectorI>();
	
	private static void load() throws CoreException {
		
		// Emptiness serves as the "already loaded" marker, so the registry is scanned at most once
		// after at least one connector has been created.
		if (servers.isEmpty()) {
			
			IExtensionPoint extensionPoint = Platform.getExtensionRegistry().getExtensionPoint("com.vd.cc-eclipse-plugin", "cloudconnectordelegate");
			IExtension extensions[] = extensionPoint.getExtensions();
			
			// A missing or empty extension list aborts the load, while problems with single
			// elements are only logged.
			if (extensions == null || extensions.length == 0) {
				throw new CoreException(new Status(IStatus.ERROR, "com.vd.cc-eclipse-plugin", "Can not find any Virtual Developer developer server connector"));
			}
			
			for (IExtension extension: extensions) {
				for (IConfigurationElement configElement : extension.getConfigurationElements()) {
					// Only elements named CloudConnectorDelegate count; any other element in the
					// same extension is ignored.
					if (!"CloudConnectorDelegate".equals(configElement.getName())) {
						continue;
					}
					// The id, name and class attributes must each be non-empty; the first one
					// missing is logged with the extension's identifier and the element is
					// skipped.
					if (StringTools.isEmpty(configElement.getAttribute("id"))) {
						Activator.getDefault().getLog().log(new Status(IStatus.ERROR, "com.vd.cc-eclipse-plugin", 
								"Could not find 'id' attribute in configuration element 'CloudConnectorDelegate' of extension '" + extension.getUniqueIdentifier() + "'"));
						continue;
					}
					if(StringTools.isEmpty(configElement.getAttribute("name"))) {
						Activator.getDefault().getLog().log(new Status(IStatus.ERROR, "com.vd.cc-eclipse-plugin", 
								"Could not find 'name' attribute in configuration element 'CloudConnectorDelegate' of extension '" + extension.getUniqueIdentifier() + "'"));
						continue;
					}
					if(StringTools.isEmpty(configElement.getAttribute("class"))) {
						Activator.getDefault().getLog().log(new Status(IStatus.ERROR, "com.vd.cc-eclipse-plugin", 
								"Could not find 'class' attribute in configuration element 'CloudConnectorDelegate' of extension '" + extension.getUniqueIdentifier() + "'"));
						continue;
					}
					try {
						// Instantiates the class named by the "class" attribute; the cast throws
						// if that object does not implement CloudConnectorI, and the catch below
						// handles it.
						CloudConnectorI cloudConnector = CloudConnectorI.class.cast(configElement.createExecutableExtension("class"));
						if (cloudConnector != null) {
							servers.add(cloudConnector);
						}
					} catch (Throwable e) {
						// Catching Throwable also covers class loading and linkage errors, so one
						// broken contributor cannot prevent the others from loading.
						Activator.getDefault().getLog().log(new Status(IStatus.ERROR, "com.vd.cc-eclipse-plugin", 
								"Error while create Virtual Developer Cloud-Connector connection '" + configElement.getAttribute("class")	+ "'" +
								" in Contributor '" + configElement.getContributor().getName() + "'", e));
					}
				}
			}
		}
	}

	/**
	 * Factory method for finding a cloud connector.
	 * 
	 * @return an entry from the cloud connector registry, which cloud connector
	 *         can be used for a concrete use-case
	 * @throws CoreException
	 */
	public static CloudConnectorI getConnector() throws CoreException {
		
		load();
		
		// If several connectors loaded, only the first is returned; reaching the else means
		// extensions existed but none produced a connector.
		Iterator<CloudConnectorI> iterator = servers.iterator();
		if(iterator.hasNext()) {
			return iterator.next();
		} else {
			throw new CoreException(new Status(IStatus.ERROR, "com.vd.cc-eclipse-plugin", "No cloud connector server connection is configured, please install at least one connector"));
		}
	}		
}
