// Stand-in for the generic XML API: a schema sequence type over atoms A and symbols S.
package org.gxml.xs;

public interface SmSequenceType<A, S> {
}
