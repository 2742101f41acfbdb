// Stand-in for the generic XML API: access to schema types for atoms A, symbols S and types T.
package org.gxml.sa;

public interface GxMetaBridge<A, S, T> {
}
