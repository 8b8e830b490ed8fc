/*
 * Declares an empty class with no fields or methods.
 */
package net.nortetro.type.mailman;

public class WebConnManager {
}
