package com.tibco.amsb.core.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.tibco.mediation.task.rt.context.DataBindingType;
import com.tibco.neo.localized.BundleMessage;
import com.tibco.neo.localized.LocalizedMessage;

import java.lang.reflect.Field;

import org.junit.Test;

public class EngineMessageBundleTest {

	@Test
	public void everyMessageHasText() throws Exception {
		int count = 0;
		for (Field field : EngineMessageBundle.class.getDeclaredFields()) {
			if (field.getType() != BundleMessage.class) {
				continue;
			}
			BundleMessage message = (BundleMessage) field.get(null);
			assertNotNull(field.getName(), message);
			assertEquals(field.getName(), message.toString());
			assertFalse(field.getName(), message.format().trim().isEmpty());
			count++;
		}
		assertTrue(count > 0);
	}

	@Test
	public void formatsTheArgumentsOfItsCaller() {
		// As MediationDatabindingUtil passes them: the binding type and the component URI.
		Object[] largs = new Object[] { DataBindingType.DATABINDING_XINODE.toString(), "urn:example:Component" };
		String text = new LocalizedMessage(
				EngineMessageBundle.ME_ENGINE_INVALID_BINDING_TYPE_FOR_CREATING_LISTENER, largs).getMessage();
		assertEquals("Data binding type DATABINDING_XINODE of component urn:example:Component"
				+ " cannot be used to create a listener.", text);
		assertTrue(EngineMessageBundle.FM_FLOW_TASK_INIT_ERROR2.format(new Object[] { "a/b.xsl" })
				.contains("a/b.xsl"));
	}
}
