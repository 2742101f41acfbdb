/*
 * Map key for outbound contexts, built either from a target interface (its name and WSDL 1.1 port
 * type) or from an explicit port type and names. equals and hashCode handle two shapes. A key with
 * only an operation name matches other such keys by that name, and a key with all three fields
 * matches by all three.
 */
package com.tibco.amsb.core.engine.internal;

import com.tibco.amsb.core.componentType.TargetInterface;
import com.tibco.amsb.core.componentType.Wsdl11Interface;

import javax.wsdl.PortType;

/**
 * Key used to identify an outbound context.
 */
public class OutboundContextKey
{

	private String mInterfaceName;
	private PortType mPortType;
	private String mOperationName;


	public OutboundContextKey(final TargetInterface intf, final String operationName)
	{
		// A null interface leaves name and port type null, which gives an operation-only key; a
		// non-null one must wrap a Wsdl11Interface, or the cast throws.
		if(null != intf){
			mInterfaceName = intf.getName();
			mPortType = ((Wsdl11Interface) intf.getInterface()).getPortType();
		}
		mOperationName = operationName;
	}
	
	
	public OutboundContextKey(final PortType portType, final String interfaceName, final String operationName)
	{
		mInterfaceName = interfaceName;
		mPortType = portType;
		mOperationName = operationName;
	}
	
	
	@Override
	public boolean equals(final Object obj)
	{
		if(this == obj)
		{
			return true;
		}
		
		if(!(obj instanceof OutboundContextKey))
		{
			return false;
		}
		final OutboundContextKey anotherKey = (OutboundContextKey)obj;
		if((null == mInterfaceName && null == mPortType && null != mOperationName) &&
		   (null == anotherKey.mInterfaceName && null == anotherKey.mPortType && null != anotherKey.mOperationName) &&
		   (anotherKey.mOperationName.equals(mOperationName))){
			return true;
		}
		// Any other partly null key equals only itself, and hashCode matches this by falling back
		// to the identity hash.
		if((null == mInterfaceName || null == mOperationName || null == mPortType) ||
		   (null == ((OutboundContextKey)obj).mInterfaceName || null == ((OutboundContextKey)obj).mOperationName || null == ((OutboundContextKey)obj).mPortType))
		{
			return false;
		}
		
		return ((((OutboundContextKey)obj).mInterfaceName.equals(mInterfaceName)) && (((OutboundContextKey)obj).mPortType.equals(mPortType)) && (((OutboundContextKey)obj).mOperationName.equals(mOperationName)));
	}

	@Override
	public int hashCode()
	{
		if((null == mInterfaceName && null != mOperationName && null == mPortType)){
			return mOperationName.hashCode();
		}
		if((null == mInterfaceName || null == mOperationName || null == mPortType))
		{
			return super.hashCode();
		}
		
		return (mInterfaceName.hashCode() + mPortType.hashCode() + mOperationName.hashCode());
	}	
}
