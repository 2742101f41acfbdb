/*
 * Turns a mediation service's declared properties into an XML document through the gxml mutable
 * model. The document has a root element named properties, in the service's target namespace with
 * prefix mediation, holding one child element for each property that has a value in the component
 * context. The constructor does all the work, and getPropertyNode returns the document node, not
 * the root element. A failure on one property is logged and that property is skipped; a failure
 * outside the loop is logged and rethrown as MediationEngineException, so no instance is created.
 */
package com.tibco.amsb.core.engine.flow.manager;

import com.tibco.amf.platform.runtime.extension.context.ComponentContext;
import com.tibco.amsb.core.componentType.Property;
import com.tibco.amsb.core.engine.EngineMessageBundle;
import com.tibco.amsb.core.engine.MediationEngineException;
import com.tibco.amsb.core.mediationmodel.MediationService;
import com.tibco.neo.localized.LocalizedMessage;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.util.Iterator;

import javax.sql.DataSource;

import org.eclipse.emf.common.util.EList;
import org.gxml.sa.GxNameBridge;
import org.gxml.sa.GxProcessingContext;
import org.gxml.sa.mutable.GxModelMutable;
import org.gxml.sa.mutable.GxProcessingContextMutable;
import org.slf4j.Logger;

/**
 * Mediation node property parser
 *
 */
public class MediationFlowProperties<I,U,N extends I,A extends I,S,T,X> {

    /**
     * The DOM property node to which this class is wrapper
     */
    private N mPropertyNode;

    /**
     * Prefix given to the root properties element; child elements use no namespace and an empty
     * prefix.
     */
    private static final String MEDIATION_FLOW_PROPERTIES_PREFIX = "mediation";

    private ComponentContext mComponentContext;


    MediationFlowProperties(GxProcessingContext<I,U,N,A,S,T,X> pcx,
                            MediationService mediationFlowCfg,
                            ComponentContext componentContext,
                            Logger logger)
                                         throws Exception {
        try {

            mComponentContext = componentContext;
            EList<Property> properties = mediationFlowCfg
                    .getProperties();
            // The context must be mutable; otherwise the cast fails and the outer handler reports
            // it as a MediationEngineException.
            GxProcessingContextMutable<I,U,N,A,S,T,X> pcxMutable =
                (GxProcessingContextMutable<I,U,N,A,S,T,X>)pcx;
            GxModelMutable<N,A,S,T> model = pcxMutable.getModel();
            GxNameBridge<S>    nameBridge = pcxMutable.getNameBridge();

            N document = pcxMutable.newDocument();
            S MEDIATION_FLOW_PROPERTIES_NAMESPACE =
                    nameBridge.symbolize(mediationFlowCfg.getTargetNamespace());
            S MEDIATION_FLOW_PROPERTIES =
                   nameBridge.symbolize("properties");
            S EMPTY_NS =
                    nameBridge.empty();

            N root = model.createElement(document,
                                         MEDIATION_FLOW_PROPERTIES_NAMESPACE,
                                         MEDIATION_FLOW_PROPERTIES,
                                         MEDIATION_FLOW_PROPERTIES_PREFIX);
            model.appendChild(document, root);

            Iterator<Property> it = properties.iterator();
            while (it.hasNext()) {
                Connection con = null;
                try {
                    Property property = it.next();
                    String key = property.getName();
                    // Values come from the component context, not from the Property model, which
                    // only supplies the declared names.
                    Object value = componentContext.getProperty(Object.class,
                                                                key);

                    // A property with no value in the context gets no element at all.
                    if (value == null) {
                        continue;
                    }

                    S KEY = nameBridge.symbolize(key);
                    // The element is created before the type test, so a value of any other type
                    // still produces an empty element named after the property.
                    N child = model.createElement(document,
                                                  EMPTY_NS,
                                                  KEY,
                                                  "");

                    // For example, a property named timeout with Integer value 30 becomes an
                    // element timeout with text 30.
                    if (value instanceof java.lang.Integer){
                        N childText = model.createText(document,
                                    ((Integer)value).toString());
                        model.appendChild(child, childText);
                    } else if (value instanceof java.lang.Boolean){
                         N childText = model.createText(document,
                                     ((Boolean)value).toString());
                         model.appendChild(child, childText);
                     } else if (value instanceof java.lang.String){
                         N childText = model.createText(document,
                                     ((String)value).toString());
                         model.appendChild(child, childText);
                     } else if (value instanceof DataSource) {
                        /*
                         * Retrieve database connection details from
                         * the data source and create the
                         * config node.
                         */
                       DataSource ds = (DataSource)value;
                       // The connection is opened only to read metadata; the finally block closes
                       // it, also on the continue paths below.
                       con = ds.getConnection();
                       /*
                        * According to DataSource specification
                        *  getConnection() can return null
                        */
                       if(con == null) {
                           // Skipping here also skips the appendChild below, so the property is
                           // left out rather than written empty.
                           continue;
                       }
                       DatabaseMetaData metaData = con.getMetaData();
                       /*
                        * According to Connection.getMetaData() documentation, it can return null;
                        */
                       if(metaData == null){
                           continue;
                       }
                       // The text has the form username=U,driver=D,url=L, built from the metadata
                       // getters; a null getter result appears as the word null.
                       StringBuilder strBuf = new StringBuilder();
                       strBuf.append("username=");
                       strBuf.append(metaData.getUserName());
                       strBuf.append(",driver=");
                       strBuf.append(metaData.getDriverName());
                       strBuf.append(",url=");
                       strBuf.append(metaData.getURL());

                       N childText = model.createText(document,
                               strBuf.toString());
                       model.appendChild(child, childText);
                    }

                    model.appendChild(root, child);
                } catch (Throwable exp) {
                    Object[] largs = {mComponentContext.getURI(),
                                      exp.getClass().getName()};
                    LocalizedMessage errMsg = new LocalizedMessage(
                            EngineMessageBundle.FM_COMP_PROPERTY_PARSE_ERROR,
                            largs);
                    logger.error("",
                                 errMsg,
                                 exp);
                } finally{
                    // An exception thrown by close escapes this inner catch and reaches the outer
                    // one, which aborts construction.
                    if (con != null){
                        con.close();
                    }
                }
            }

            // The document node, not root, is kept, so callers navigate down to the properties
            // element.
            mPropertyNode = document;

        } catch (Throwable exp) {
            Object[] largs = {mComponentContext.getURI(),
                              exp.getClass().getName()};
            LocalizedMessage errMsg = new LocalizedMessage(
                    EngineMessageBundle.FM_COMP_PROPERTY_PARSE_ERROR, largs);
            logger.error("",
                         errMsg,
                         exp);

            // The logged localized message text becomes the exception message, and the original
            // throwable becomes its cause.
            throw new MediationEngineException(errMsg.getMessage(), exp);

        }

    }

    /**
     * Returns the DOM Property Node
     * @return property node
     */
    public N getPropertyNode() {
        return mPropertyNode;
    }

}
