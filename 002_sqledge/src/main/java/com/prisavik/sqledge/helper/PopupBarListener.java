/*
 * Empty marker interface that declares no methods for implementers to provide.
 */
package com.prisavik.sqledge.helper;

public interface PopupBarListener
{
}
