package com.tibco.amsb.rt.common.validate;

/**
 * Validates nodes of a processing context's binding against a set of schemas.
 */
public interface XMLValidator<I, U, N extends I, A extends I, S, T, X> {

	/**
	 * @param node
	 *            a document or an element, validated by the declaration of its (root) element
	 * @throws SchemaValidationException
	 *             with the reason when the node does not conform
	 */
	void validate(N node) throws SchemaValidationException;
}
