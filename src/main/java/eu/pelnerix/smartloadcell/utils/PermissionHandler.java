/*
 * An empty class that declares no fields or methods.
 */
package eu.pelnerix.smartloadcell.utils;

public class PermissionHandler {
}
