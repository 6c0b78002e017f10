/*
 * Declares a subclass of MainActivity that adds no members.
 */
package eu.pelnerix.smartloadcell.connection;

import eu.pelnerix.smartloadcell.activities.MainActivity;

public class Internet extends MainActivity {
}
