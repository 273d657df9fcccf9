/*
 * Enumerates genders, each holding a one-letter code that getCode returns.
 */
package org.ralvoto.messages.xmpp;

public enum Gender {
	Male("m"),
	Female("f"),
	Agender("a"),
	Bigender("b"),
	Pangender("p");
	
	private String code;
	
	private Gender( String code )
	{
		this.code = code;
	}
	
	public String getCode()
	{
		return code;
	}

}
