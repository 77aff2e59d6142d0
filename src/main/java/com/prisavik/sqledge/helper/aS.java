package com.prisavik.sqledge.helper;

/**
 * The type a selected object is adapted to for the property sections (see
 * DiagramPropertySection.adaptObject). The diagram element parts are their own adapter: they are
 * ListProviders, and the platform adapter manager returns an object that already is of the type.
 */
public interface aS {
}
