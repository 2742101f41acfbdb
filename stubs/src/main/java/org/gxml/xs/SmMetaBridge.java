// Stand-in for the generic XML API: a cache of schema components for atoms A and symbols S.
package org.gxml.xs;

public interface SmMetaBridge<A, S> {
}
