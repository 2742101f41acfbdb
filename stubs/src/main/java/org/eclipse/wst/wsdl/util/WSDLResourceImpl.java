/*
 * Stand-in for the Eclipse WST WSDL model (org.eclipse.wst.wsdl), which no registry serves:
 * a .wsdl resource read with wsdl4j; its one content is the Definition.
 */
package org.eclipse.wst.wsdl.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import javax.wsdl.WSDLException;
import javax.wsdl.factory.WSDLFactory;
import javax.wsdl.xml.WSDLReader;
import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceImpl;
import org.eclipse.wst.wsdl.Definition;
import org.eclipse.wst.wsdl.PortType;
import org.eclipse.wst.wsdl.impl.DefinitionImpl;
import org.w3c.dom.Document;

/**
 * Reads a WSDL 1.1 document with wsdl4j into a {@link Definition}.
 */
public class WSDLResourceImpl extends ResourceImpl {

	public WSDLResourceImpl(URI uri) {
		super(uri);
	}

	@Override
	protected void doLoad(InputStream inputStream, Map<?, ?> options) throws IOException {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			Document document = factory.newDocumentBuilder().parse(inputStream);
			String location = getURI() == null ? null : getURI().toString();
			WSDLReader reader = WSDLFactory.newInstance().newWSDLReader();
			reader.setFeature("javax.wsdl.verbose", false);
			javax.wsdl.Definition definition = reader.readWSDL(location, document);
			getContents().add(new DefinitionImpl(definition, document.getDocumentElement(), location));
		} catch (WSDLException | javax.xml.parsers.ParserConfigurationException | org.xml.sax.SAXException e) {
			throw new IOException("Cannot read WSDL " + getURI() + ": " + e.getMessage(), e);
		}
	}

	/**
	 * Loads the .wsdl at uri into the resource set (registering the .wsdl resource factory there
	 * when it is missing) and returns its port type of the given local name, or its first port
	 * type when portTypeName is null; null when there is no such port type.
	 */
	public static PortType loadPortType(ResourceSet resourceSet, URI uri, String portTypeName) {
		resourceSet.getResourceFactoryRegistry().getExtensionToFactoryMap()
				.putIfAbsent("wsdl", new WSDLResourceFactoryImpl());
		Definition definition = (Definition) resourceSet.getResource(uri, true).getContents().get(0);
		for (PortType portType : definition.getEPortTypes()) {
			if (portTypeName == null || portTypeName.equals(portType.getQName().getLocalPart())) {
				return portType;
			}
		}
		return null;
	}
}
