// Stand-in for the generic XML API: finds documents by location for an application.
package org.gxml.xdm;

public interface Resolver {
}
