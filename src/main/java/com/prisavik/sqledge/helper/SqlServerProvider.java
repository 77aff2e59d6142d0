/*
 * Adapts SQL Server catalog access to the ViewDialect contract. Five methods read the catalog:
 * fetchDefinition, fetchFallbackDefinition, getIndexDdl, getConstraintDdl and listColumns.
 * Whenever one of them queries, it looks up the connection by the object's id in the loaded
 * ConnectionRegistry, opens its own session, runs a single query assembled by string concatenation
 * with names passed through escapeLiteral, and releases everything in a finally block. loadItems
 * instead runs on a session the caller supplies and leaves it open. The static arrays are copied
 * into lists when the class loads, and those lists are handed out directly by two getters.
 */
package com.prisavik.sqledge.helper;

import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Reads object source text for SQL Server from the syscomments and sysobjects catalog tables. Many
 * members return fixed values.
 */
public class SqlServerProvider extends ViewDialect
{
  /**
   * Copied word by word, in this order, into reservedWordList by the static initializer;
   * getSupportedTypes exposes that list.
   */
  private static String[] RESERVED_WORDS =
  {
      "PERCENT", "FILE", "BACKUP",
      "FREETEXT", "FREETEXTTABLE", "REPLICATION", "RESTORE", "ROWGUIDCOL",
      "IDENTITYCOL", "CONTAINS", "CONTAINSTABLE", "CONVERT",
      "CURRENT_DATE", "CURRENT_TIME", "CURRENT_TIMESTAMP", "TOP",
      "NOCHECK", "DENY", "OFF", "UPDATETEXT", "USE", "DISTRIBUTED", "OPENDATASOURCE",
      "DOUBLE", "OPENQUERY", "OPENROWSET", "OPENXML"
  };
  
  /**
   * Pairs SQL Server type names with java.sql.Types codes; several names share one code, for
   * example int, bit, tinyint, smallint, bigint and uniqueidentifier all map to INTEGER, and
   * datetime, smalldatetime and timestamp all map to DATE.
   */
  private static DataTypeInfo[] SQL_TYPES =
  {
      new DataTypeInfo("int", Types.INTEGER), new DataTypeInfo("decimal",
          Types.NUMERIC), new DataTypeInfo("float", Types.FLOAT),
      new DataTypeInfo("real", Types.FLOAT), new DataTypeInfo("money",
          Types.FLOAT), new DataTypeInfo("char", Types.CHAR),
      new DataTypeInfo("varchar", Types.VARCHAR), new DataTypeInfo("datetime",
          Types.DATE), new DataTypeInfo("bit", Types.INTEGER),
      new DataTypeInfo("tinyint", Types.INTEGER), new DataTypeInfo("smallint",
          Types.INTEGER), new DataTypeInfo("bigint", Types.INTEGER),
      new DataTypeInfo("smallmoney", Types.FLOAT), new DataTypeInfo("text",
          Types.CLOB), new DataTypeInfo("binary", Types.BINARY),
      new DataTypeInfo("varbinary", Types.VARBINARY), new DataTypeInfo("image",
          Types.LONGVARBINARY), new DataTypeInfo("nchar", Types.VARCHAR),
      new DataTypeInfo("nvarchar", Types.VARCHAR), new DataTypeInfo("ntext",
          Types.CLOB), new DataTypeInfo("smalldatetime", Types.DATE),
      new DataTypeInfo("timestamp", Types.DATE), new DataTypeInfo("sql_variant",
          Types.DATALINK), new DataTypeInfo(
          "uniqueidentifier", Types.INTEGER)
  };
  
  /**
   * Mutable lists that the getters return without copying, so every caller sees, and could alter,
   * the same instance.
   */
  private static List reservedWordList = new ArrayList();
  private static List sqlTypeList = new ArrayList();
  /**
   * Assigned in the static block below; the public constructor still allows separate instances
   * besides this one.
   */
  private static SqlServerProvider INSTANCE;
  /**
   * Runs once at class load. INSTANCE is created last, after both lists are filled.
   */
  static
  {
    for (int i = 0; i < RESERVED_WORDS.length; i++)
    {
      reservedWordList.add(RESERVED_WORDS[i]);
    }
    
    for (int i = 0; i < SQL_TYPES.length; i++)
    {
      sqlTypeList.add(SQL_TYPES[i]);
    }
    
    INSTANCE = new SqlServerProvider();
  }
  
  public SqlServerProvider()
  {
  }
  
  public static SqlServerProvider getInstance()
  {
    return INSTANCE;
  }
  
  /**
   * Doubles single quotes so a name can be embedded in an SQL string literal.
   */
  private static String escapeLiteral(String value)
  {
    // Example: O'Brien becomes O''Brien. A null stays null, and StringBuffer then appends the text
    // "null".
    return value == null ? null : value.replace("'", "''");
  }
  
  /**
   * Returns the DataTypeInfo list built from SQL_TYPES rather than running a query; the connection
   * argument is not read.
   */
  public synchronized List getRelationships(DatabaseConnection conn) throws Exception
  {
    return sqlTypeList;
  }
  
  /**
   * Returns the list of reserved-word strings built from RESERVED_WORDS, the same instance on
   * every call.
   */
  public List getSupportedTypes()
  {
    return reservedWordList;
  }
  
  /**
   * Only object type 1 is reported as unsupported.
   */
  public boolean isSupportedType(int objectType)
  {
    switch (objectType)
    {
      case 1:
      {
        return false;
      }
      default:
      {
        return true;
      }
    }
  }
  
  /**
   * Fixed false, like canHandle, while isReadOnly is fixed true.
   */
  public boolean isEnabled()
  {
    return false;
  }
  
  /**
   * Example: name Sales and schema dbo give "... b.name = 'Sales' and b.uid = schema_id('dbo') and
   * b.xtype = 'V' order by a.colid asc". Ordering by colid puts the stored text rows back in
   * sequence. The schema filter is added only when the dialect has schemas.
   */
  public String buildQuery(DbObject obj)
  {
    StringBuffer buf = new StringBuffer();

    buf.append("select a.text from syscomments a, sysobjects b ");
    buf.append("where a.id = b.id ");
    // The name is quoted through escapeLiteral, so a name containing a single quote stays inside
    // the literal.
    buf.append(" and b.name = '").append(escapeLiteral(obj.getName())).append("' ");
    if (obj.getDatabaseInfo().hasSchemaSupport())
    {
      buf.append("and b.uid = schema_id('").append(escapeLiteral(obj.getSchemaName()))
          .append("') ");
    }

    buf.append("and b.xtype = 'V' order by a.colid asc");

    return buf.toString();
  }

  /**
   * Runs the view query from buildQuery on a fresh session and returns the concatenated text rows.
   * A query failure propagates after the finally block has released the resources.
   */
  public String fetchDefinition(DbObject obj) throws Exception
  {
    // Stays empty when no catalog rows match.
    String script = "";

    // The connection is found by the object's connection id in the already loaded registry; the
    // session opened from it below belongs to this method alone.
    int connectionId = obj.getConnectionId();
    ConnectionRegistry manager = ConnectionRegistry.getLoadedInstance();
    DatabaseConnection connection = manager
        .getConnectionById(connectionId);
    DatabaseSession session = null;
    Statement scriptStatement = null;
    ResultSet scriptRs = null;
    try
    {
      // Opened inside the try, so the finally block closes it even when createStatement or
      // executeQuery throws.
      session = connection.openConnection();
      scriptStatement = session.getConnection().createStatement();
      scriptRs = scriptStatement.executeQuery(buildQuery(obj));

      StringBuffer buf = new StringBuffer();
      while (scriptRs.next())
      {
        String line = scriptRs.getString(1);
        if (line != null)
        {
          // Each text row is trimmed and joined to the previous one with no separator.
          buf.append(line.trim());
        }
      }

      script = buf.toString();
    } finally
    {
      // Each close has its own try so a failed close does not stop the later ones. Resources close
      // in reverse order of opening, with the session last.
      if (scriptRs != null)
      {
        try
        {
          scriptRs.close();
        } catch (Exception e)
        {
        }
      }

      if (scriptStatement != null)
      {
        try
        {
          scriptStatement.close();
        } catch (Exception e)
        {
        }
      }

      if (session != null)
      {
        // Unlike the result set and statement closes above, an exception from this close is not
        // caught and reaches the caller.
        session.close();
      }
    }

    return script;
  }

  /**
   * Same catalog query as buildQuery, but it matches synonyms (xtype 'SN') instead of views.
   */
  public String fetchFallbackDefinition(DbObject obj) throws Exception
  {
    // Returned unchanged when no synonym rows match.
    String script = "";

    int connectionId = obj.getConnectionId();
    ConnectionRegistry manager = ConnectionRegistry.getLoadedInstance();
    DatabaseConnection connection = manager
        .getConnectionById(connectionId);
    DatabaseSession session = null;
    Statement scriptStatement = null;
    ResultSet scriptRs = null;
    try
    {
      StringBuffer buf = new StringBuffer();
      buf.append("select a.text from syscomments a, sysobjects b ");
      buf.append("where a.id = b.id ");
      buf.append(" and b.name = '").append(escapeLiteral(obj.getName())).append("' ");
      if (obj.getDatabaseInfo().hasSchemaSupport())
      {
        buf.append("and b.uid = schema_id('").append(escapeLiteral(obj.getSchemaName()))
            .append("') ");
      }

      // SN - synonyms.
      buf.append("and b.xtype = 'SN' order by a.colid asc");

      String sqlStr = buf.toString();
      // Unlike fetchDefinition, the SQL text is built before the session is opened, so a failure
      // while building it opens no session at all.
      session = connection.openConnection();
      scriptStatement = session.getConnection().createStatement();
      scriptRs = scriptStatement.executeQuery(sqlStr);

      buf = new StringBuffer();
      while (scriptRs.next())
      {
        String line = scriptRs.getString(1);
        if (line != null)
        {
          buf.append(line.trim());
        }
      }

      script = buf.toString();
    } finally
    {
      if (scriptRs != null)
      {
        try
        {
          scriptRs.close();
        } catch (Exception e)
        {
        }
      }

      if (scriptStatement != null)
      {
        try
        {
          scriptStatement.close();
        } catch (Exception e)
        {
        }
      }

      if (session != null)
      {
        session.close();
      }
    }

    return script;
  }
  
  /**
   * Always throws, so callers get an exception rather than a plan for any statement.
   */
  public ExecutionPlan loadNode(String statement, DatabaseSession session)
      throws Exception
  {
    throw new Exception("Execution plan not supported.");
  }
  
  public String getColumnDdl(SqlIdentifier identifier) throws Exception
  {
    return "";
  }
  
  /**
   * Collections.EMPTY_LIST is the shared immutable empty list, so a caller that tries to add to
   * the result gets UnsupportedOperationException; listObjects and findObjects behave the same
   * way.
   */
  public List listTables(DatabaseSession session, List schemas) throws Exception
  {
    return Collections.EMPTY_LIST;
  }
  
  public boolean supportsSequences()
  {
    return false;
  }
  
  /**
   * Fixed false. The query builders in this class never call it; they decide on the schema filter
   * from the dialect's hasSchemaSupport instead.
   */
  public boolean supportsSchemas()
  {
    return false;
  }
  
  public String getIndexDdl(QualifiedItem item) throws Exception
  {
    // A definition already held by the item is returned without querying the database.
    String script = item.getDefinition();
    if (script != null)
    {
      return script;
    }

    // Reached only when the item holds no definition yet; the rest of the method follows the same
    // open, query and close pattern as fetchDefinition.
    int connectionId = item.getConnectionId();
    ConnectionRegistry manager = ConnectionRegistry.getLoadedInstance();
    DatabaseConnection connection = manager
        .getConnectionById(connectionId);
    DatabaseSession session = null;
    Statement scriptStatement = null;
    ResultSet scriptRs = null;
    try
    {
      session = connection.openConnection();
      scriptStatement = session.getConnection().createStatement();
      StringBuffer buf = new StringBuffer();
      buf.append("select a.text from syscomments a, sysobjects b ");
      buf.append("where a.id = b.id ");
      buf.append(" and b.name = '").append(escapeLiteral(item.getName())).append("' ");
      if (item.getDatabaseInfo().hasSchemaSupport())
      {
        buf.append("and b.uid = schema_id('").append(escapeLiteral(item.getSchema())).append(
            "') ");
      }
      // Matches only sysobjects rows with xtype 'P' and category 0.
      buf.append("and b.xtype = 'P' and b.category = 0 order by a.colid asc");

      scriptRs = scriptStatement.executeQuery(buf.toString());

      buf = new StringBuffer();
      while (scriptRs.next())
      {
        String line = scriptRs.getString(1);
        if (line != null)
        {
          buf.append(line.trim());
        }
      }

      // The joined text is stored through setDescription, and the method then returns whatever
      // getDefinition reports, not buf directly.
      item.setDescription(buf.toString());
    } finally
    {
      if (scriptRs != null)
      {
        try
        {
          scriptRs.close();
        } catch (Exception e)
        {
        }
      }

      if (scriptStatement != null)
      {
        try
        {
          scriptStatement.close();
        } catch (Exception e)
        {
        }
      }

      if (session != null)
      {
        session.close();
      }
    }

    return item.getDefinition();
  }

  /**
   * Uses the caller's session and closes only its own statement and result set, never the session.
   * Lists objects with xtype 'P' and category 0.
   */
  public List loadItems(ObjectType type, DatabaseSession session, List schemas)
      throws Exception
  {
    List tableList = new ArrayList();
    // Each item records the id of the connection pool behind the session, so later source lookups
    // such as getIndexDdl can find the same connection again.
    int connectionId = session.getPool().getConnectionId();
    SqlDialect info = session.getSettings();
    boolean supportsSchemas = info.hasSchemaSupport();
    Statement loadingStatement = null;
    ResultSet loadingRs = null;
    try
    {
      // Computed before any branch, although only the schema-aware branch uses it.
      String schemaList = toQuotedList(schemas);
      loadingStatement = session.getConnection().createStatement();
      if (supportsSchemas)
      {
        // A null list from toQuotedList means no schema filter, so objects in every schema are
        // listed.
        if (schemaList != null)
        {
          StringBuffer buf = new StringBuffer();
          buf.append("select name, schema_name(uid) from sysobjects ");
          buf.append("where xtype = 'P' and category = 0 and schema_name(uid) in (");
          buf.append(schemaList);
          buf.append(") order by name");

          loadingRs = loadingStatement.executeQuery(buf.toString());
        } else
        {
          StringBuffer buf = new StringBuffer();
          buf.append("select name, schema_name(uid) from sysobjects ");
          buf.append("where xtype = 'P' and category = 0 order by name");

          loadingRs = loadingStatement.executeQuery(buf.toString());
        }
      } else
      {
        StringBuffer buf = new StringBuffer();
        buf.append("select name from sysobjects ");
        buf.append("where xtype = 'P' and category = 0 order by name");

        // Selects only the name column, so items built from this form keep whatever schema
        // QualifiedItem's constructor gives them.
        loadingRs = loadingStatement.executeQuery(buf.toString());
      }

      while (loadingRs.next())
      {
        String name = loadingRs.getString(1);
        QualifiedItem table = new QualifiedItem(name, connectionId, info);
        if (supportsSchemas)
        {
          // Column 2 exists only in the two schema-aware query forms above.
          table.setSchema(loadingRs.getString(2));
        }

        // Items keep the query's name order; an empty result gives an empty, mutable list.
        tableList.add(table);
      }
    } finally
    {
      if (loadingRs != null)
      {
        try
        {
          loadingRs.close();
        } catch (Exception e)
        {
        }
      }

      if (loadingStatement != null)
      {
        try
        {
          loadingStatement.close();
        } catch (Exception e)
        {
        }
      }
    }

    return tableList;
  }
  
  /**
   * getProcedureDdl, getViewDdl, getColumnDdl and getSchemaDdl all return the empty string without
   * touching the database.
   */
  public String getProcedureDdl(PackageInfo column) throws Exception
  {
    return "";
  }
  
  public String getViewDdl(PackageInfo column) throws Exception
  {
    return "";
  }
  
  public boolean isReadOnly()
  {
    return true;
  }
  
  /**
   * Like getIndexDdl, it queries only when the item holds no definition, then stores the text
   * through setDescription and returns getDefinition.
   */
  public String getConstraintDdl(DbItem item) throws Exception
  {
    // A definition already held by the item is returned without querying the database.
    String script = item.getDefinition();
    if (script != null)
    {
      return script;
    }

    int connectionId = item.getConnectionId();
    SqlDialect info = item.getDatabaseInfo();
    ConnectionRegistry manager = ConnectionRegistry.getLoadedInstance();
    DatabaseConnection connection = manager
        .getConnectionById(connectionId);
    DatabaseSession session = null;
    Statement scriptStatement = null;
    ResultSet scriptRs = null;
    try
    {
      session = connection.openConnection();
      scriptStatement = session.getConnection().createStatement();
      StringBuffer buf = new StringBuffer();
      buf.append("select a.text from syscomments a, sysobjects b ");
      buf.append("where a.id = b.id ");
      // Here the sysobjects name comes from item.getQualifier() and the schema from
      // item.getName(); the two getters are used in these roles as they stand.
      buf.append(" and b.name = '").append(escapeLiteral(item.getQualifier())).append("' ");
      if (info.hasSchemaSupport())
      {
        buf.append(" and b.uid = schema_id('").append(escapeLiteral(item.getName())).append(
            "') ");
      }
      // Matches trigger source (xtype 'TR') with category 0.
      buf.append("and b.xtype = 'TR' and b.category = 0 order by a.colid asc");

      scriptRs = scriptStatement.executeQuery(buf.toString());

      buf = new StringBuffer();
      while (scriptRs.next())
      {
        String line = scriptRs.getString(1);
        if (line != null)
        {
          // Rows arrive in colid order, so trimming each row and appending it rebuilds the trigger
          // text without line breaks.
          buf.append(line.trim());
        }
      }

      item.setDescription(buf.toString());
    } finally
    {
      if (scriptRs != null)
      {
        try
        {
          scriptRs.close();
        } catch (Exception e)
        {
        }
      }

      if (scriptStatement != null)
      {
        try
        {
          scriptStatement.close();
        } catch (Exception e)
        {
        }
      }

      if (session != null)
      {
        session.close();
      }
    }

    return item.getDefinition();
  }
  
  /**
   * Results are cached on obj through setChecks. An empty list is cached too, so a later call does
   * not query again. If the query throws, nothing is cached and the next call retries.
   */
  public List listColumns(DbObject obj) throws Exception
  {
    if (obj.getChecks() != null)
    {
      return obj.getChecks();
    }

    List checkList = new ArrayList();

    int connectionId = obj.getConnectionId();
    ConnectionRegistry manager = ConnectionRegistry.getLoadedInstance();
    DatabaseConnection connection = manager
        .getConnectionById(connectionId);
    // The dialect comes from the connection's getServerInfo, not from obj.getDatabaseInfo as in
    // buildQuery, and it alone decides whether the schema filter is added.
    SqlDialect info = connection.getServerInfo();
    String bigSchema = obj.getSchemaName();

    String tableName = obj.getName();
    DatabaseSession session = null;
    Statement loadingStatement = null;
    ResultSet loadingRs = null;
    try
    {
      session = connection.openConnection();
      loadingStatement = session.getConnection().createStatement();

      StringBuffer buf = new StringBuffer();
      // Self-join on sysobjects: a is the trigger and b is its parent table, linked through
      // parent_obj.
      buf.append("select a.name from sysobjects a, sysobjects b ");
      buf.append("where a.xtype = 'TR' ");
      buf.append("and a.category = 0 ");
      buf.append("and a.parent_obj = b.id ");
      buf.append("and b.name = '").append(escapeLiteral(tableName)).append("' ");
      if (info.hasSchemaSupport())
      {
        buf.append("and b.uid = schema_id('").append(escapeLiteral(bigSchema)).append("') ");
      }
      buf.append("order by a.name");

      loadingRs = loadingStatement.executeQuery(buf.toString());
      while (loadingRs.next())
      {
        String constraintName = loadingRs.getString(1);
        // Every DbItem carries the table's schema and name along with the trigger name and
        // connection id, so the item alone is enough for later lookups.
        DbItem constraint = new DbItem(bigSchema, tableName,
            constraintName, connectionId, info);
        checkList.add(constraint);
      }

      // Cached only after every row has been read, so an exception partway through never leaves a
      // partial list on obj.
      obj.setChecks(checkList);
    } finally
    {
      if (loadingRs != null)
      {
        try
        {
          loadingRs.close();
        } catch (Exception e)
        {
        }
      }

      if (loadingStatement != null)
      {
        try
        {
          loadingStatement.close();
        } catch (Exception e)
        {
        }
      }

      if (session != null)
      {
        session.close();
      }
    }

    // Returns the same list instance that was cached on obj, so later calls hand out that very
    // list.
    return checkList;
  }

  public List listObjects(DatabaseSession session, List schemas)
      throws Exception
  {
    return Collections.EMPTY_LIST;
  }

  public List findObjects(String schema, String name, int type,
      DatabaseSession session)
  {
    return Collections.EMPTY_LIST;
  }

  public boolean canHandle(SqlDialect serverInfo)
  {
    return false;
  }

  /**
   * Fixed true, even though getRelationships runs no relationship query.
   */
  public boolean supportsForeignKeys()
  {
    return true;
  }

  public String getSchemaDdl(DatabaseSession session) throws Exception
  {
    return "";
  }
  
  /**
   * No-op; the session and flag are ignored.
   */
  public void setSchemaVisible(DatabaseSession session, boolean value)
  {
  }
}
