package com.prisavik.sqledge.helper;

public class IdentifierQuoter
{
	// separator characters for database identifiers,
	// if an identifier has any of these characters,
	// it is quoted.
	private static char[] SEPARATOR_CHARS = { ' ', '-' };

	private static boolean containsSeparator(String id)
	{
		for (int ii = 0; ii < SEPARATOR_CHARS.length; ii++)
		{
			int i = id.indexOf(SEPARATOR_CHARS[ii]);

			if (i > -1)
			{
				return true;
			}
		}

		return false;
	}

	/**
	 * Quotes the identifier when the dialect always quotes, when it contains a separator
	 * character, or when it is a reserved word of the dialect.
	 */
	public static String quoteIdentifier(String identifer, SqlDialect dbType)
	{
		if (dbType != null && dbType.isSqlServer())
		{
			// always quoting
			return "\"" + identifer + "\"";
		}

		// The check uses the trimmed name but quotes the untrimmed one. "a b" is quoted; " ab " is
		// not.
		if (containsSeparator(identifer.trim()))
		{
			if (dbType != null && dbType.isMySql())
			{
				return "`" + identifer + "`";
			}

			return "\"" + identifer + "\"";
		}

		// else check for reserved words
		if (dbType != null)
		{
			DialectHandler generator = DialectResolver.getInstance().getDialect(dbType);

			// Without a generator for the dialect, reserved words cannot be checked, so the name
			// is returned unquoted.
			if (generator == null)
			{
				return identifer;
			}

			if (generator.isReservedWord(identifer))
			{
				if (dbType.isMySql())
				{
					return "`" + identifer + "`";
				}

				return "\"" + identifer + "\"";
			}
		}

		// no quoting needed
		return identifer;
	}

	public static String quoteColumn(String column, SqlDialect dbType)
	{
		return quoteIdentifier(column, dbType);
	}

	public static String quoteTable(String table, SqlDialect dbType)
	{
		return quoteIdentifier(table, dbType);
	}

	/**
	 * Adds quotes to the name if it contains a space after its first character
	 * @param name name
	 * @return <code>name</code>, quoted if it contains such a space
	 */
	public static String quoteIfSpaced(String name, SqlDialect dbType)
	{
		// x > 0 ignores a leading space: "a b" is quoted, " ab" is not. Hyphens are not checked
		// here.
		int x = name.indexOf(" ");

		if (x > 0)
		{
			// need extra quotes
			if (dbType != null && dbType.isMySql())
			{
				return "`" + name + "`";
			}

			return "\"" + name + "\"";
		}

		return name;
	}

	/**
	 * dbType must not be null. The schema is added only for schema-qualified dialects when it is
	 * non-empty, e.g. "my schema", "t" gives "my schema" in quotes, then ".t".
	 */
	public static String qualifiedName(String schemaName, String tableName, SqlDialect dbType) throws Exception
	{
		StringBuffer b = new StringBuffer();

		if (dbType.hasSchemaSupport() && !SqlStrings.isEmpty(schemaName))
		{
			b.append(quoteColumn(schemaName, dbType)).append(".");
		}

		b.append(quoteTable(tableName, dbType));

		return b.toString();
	}
}
