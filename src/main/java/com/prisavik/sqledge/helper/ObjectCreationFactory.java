/*
 * Gives GEF new FieldNode objects built from the wrapped database object's connection id, schema
 * name (null when it has none), name and kind. A failure during construction yields null.
 */
package com.prisavik.sqledge.helper;

import org.eclipse.gef.requests.CreationFactory;

public class ObjectCreationFactory implements CreationFactory
{
	private DbObject source;
	
	public ObjectCreationFactory(DbObject source) {
		this.source = source;
	}

	public Object getNewObject() {
      try {
			String schemaName = null;
			if (source.hasSchema())
				schemaName = source.getSchemaName();
      	FieldNode node = new FieldNode(source.getConnectionId(),
      											   schemaName,
      											   source.getName(),
      											   source.getKind());
      	return node;
      } catch (Exception e) {
      	// Ignore
      }
      return null;
	}

	public Object getObjectType() {
		return FieldNode.class;
	}

}
