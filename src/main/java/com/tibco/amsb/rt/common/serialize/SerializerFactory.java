package com.tibco.amsb.rt.common.serialize;

import org.gxml.sa.GxProcessingContext;

/**
 * Gives the Serializer for the nodes of a processing context.
 */
public class SerializerFactory {

	public static <I, U, N extends I, A extends I, S, T, X> Serializer<I, U, N, A, S, T, X> create(
			GxProcessingContext<I, U, N, A, S, T, X> processingContext) {
		return new Serializer<I, U, N, A, S, T, X>();
	}
}
