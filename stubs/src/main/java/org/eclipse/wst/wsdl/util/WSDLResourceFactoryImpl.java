/*
 * Stand-in for the Eclipse WST WSDL model (org.eclipse.wst.wsdl), which no registry serves:
 * the resource factory for .wsdl files, to register in an EMF ResourceSet.
 */
package org.eclipse.wst.wsdl.util;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.impl.ResourceFactoryImpl;

/**
 * Creates {@link WSDLResourceImpl}s.
 */
public class WSDLResourceFactoryImpl extends ResourceFactoryImpl {

	@Override
	public Resource createResource(URI uri) {
		return new WSDLResourceImpl(uri);
	}
}
