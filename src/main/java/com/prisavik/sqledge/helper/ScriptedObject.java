package com.prisavik.sqledge.helper;

/**
 * Object exposing its definition text, connection id, dialect and a settable system flag.
 */
public interface ScriptedObject
{
  String getDefinition();

  int getConnectionId();

  SqlDialect getDatabaseInfo();

  boolean isSystem();

  void setSystem(boolean flag);
}
