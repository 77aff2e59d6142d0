package com.prisavik.sqledge.helper;

/**
 * Simple helper class that holds a pair of Strings. A <code>null</code> value is stored
 * as a single space, so the stored values are never <code>null</code>.
 */
public class StringPair
{
	/**
	 * Constructs and initializes with provided values.
	 * @param first  The first String in the pair.
	 * @param second The second String in the pair;
	 */
	public StringPair(final String first, final String second)
	{
		setValues(first, second);
	}

	/**
	 * Sets the internally stored values, including creating the concatenation of the first and
	 * second strings of the pair.
	 * @param first  The first String in the pair.
	 * @param second The second String in the pair;
	 */
	public void setValues(final String first, final String second)
	{
		// A null becomes a single space, so (null, "a") equals (" ", "a").
		this.first  = (first  == null)  ?  " " : first;
		this.second = (second == null)  ?  " " : second;
		// Cached for hashCode. Equal pairs always share it. Different pairs such as ("ab", "c")
		// and ("a", "bc") only share a hash and are still unequal.
		concat = this.first + this.second;
	}

	public String getFirst()
	{
		return first;
	}

	public String getSecond()
	{
		return second;
	}

	/**
	 * Returns the hash code of the internally stored concatenated Strings.
	 */
	public int hashCode()
	{
		return concat.hashCode();
	}

	/**
	 * Tests for equality by comparing the first and the second Strings of both pairs.
	 * @param o An argument which can only be equal if it is another StringPair.
	 * @return <code>true</code> if both Strings of the pairs are equal.
	 */
	public boolean equals(final Object o)
	{
		if (o instanceof StringPair)
		{
			final StringPair pair = (StringPair)o;
			if (first.equals(pair.first)  &&  second.equals(pair.second))
			{
				return true;
			}
		}
		return false;
	}

	private String first;
	private String second;
	private String concat;
}
