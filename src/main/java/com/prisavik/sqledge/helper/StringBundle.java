/*
 * Holds five strings set at construction, each returned by its own getter; with no setters, a
 * bundle's references cannot change after it is created.
 */
package com.prisavik.sqledge.helper;

public class StringBundle
{
	private String first, second, third, fourth, fifth;
	
	public StringBundle(String first, String second, String third, String fourth, String fifth)
	{
		this.first = first;
		this.second = second;
		this.third = third;
		this.fourth = fourth;
		this.fifth = fifth;
	}
	
	public String getFirst()
	{
		return first;
	}
	
	public String getSecond()
	{
		return second;
	}
	
	public String getThird()
	{
		return third;
	}
	
	public String getFourth()
	{
		return fourth;
	}
	
	public String getFifth()
	{
		return fifth;
	}
}
