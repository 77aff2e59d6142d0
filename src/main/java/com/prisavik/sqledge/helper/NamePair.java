/*
 * Pair of strings compared by value, with a null part stored as a single space.
 */
package com.prisavik.sqledge.helper;

public class NamePair 
{
	public NamePair(String first, String second)
	{
		this.setParts(first, second);
	}
	
	private String key;
	
	private String first;
	private String second;
	
	public void setParts(String first, String second)
	{
		this.first = first == null ? " " : first;
		this.second = second == null ? " " : second;
		// The key joins both parts, so equal pairs hash alike; ("ab","c") and ("a","bc") share a
		// hash yet are not equal.
		this.key = new StringBuffer(this.first).append(this.second).toString();
	}
	
	public String getFirst()
	{
		return this.first;
	}
	
	public String getSecond()
	{
		return this.second;
	}
	
	public int hashCode()
	{
		return this.key.hashCode();
	}
	
	public boolean equals(Object o)
	{
		if (o instanceof NamePair)
		{
			NamePair np2 = (NamePair)o;
			if (this.first.equals(np2.first) && this.second.equals(np2.second))
			{
				return true;
			}
			else
			{
				return false;
			}
		}
		else
		{
			return false;
		}
	}
	
	
}
