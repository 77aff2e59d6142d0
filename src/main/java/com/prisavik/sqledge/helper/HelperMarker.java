/*
 * An empty class with no fields or methods, declaring nothing beyond its name.
 */
package com.prisavik.sqledge.helper;

public class HelperMarker {

}
