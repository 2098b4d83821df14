/*
 * Serializable message shown to a client, carrying id, culture, title, text, a severity defaulting
 * to INFORMATION, an optional url, an ignore flag and a recheckAfter number, with equality and
 * hashing over every field.
 */
package com.garnelix.dvs.mineralbasin.entities;

public class ClientMessage extends ModelEntity {
	private final static long serialVersionUID = -2125486416346436186L;

	public enum Severity {
		ERROR, WARNING, INFORMATION
	}
	
	public String id, culture, title, text;
	
	public Severity severity = Severity.INFORMATION;
	
	public String url;
	
	public boolean canIgnore;
	
	public long recheckAfter;
	
	@Override
	public String toString()
	{
		// Nulls print as "null", so the output always names all eight fields.
		return "ClientMessage [id=" + id + ", culture=" + culture + ", title=" + title + ", text=" + text + ", severity=" + severity + ", url=" + url
				+ ", canIgnore=" + canIgnore + ", recheckAfter=" + recheckAfter + "]";
	}
	
	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		result = prime * result + (canIgnore ? 1231 : 1237);
		result = prime * result + ((culture == null) ? 0 : culture.hashCode());
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		// The cast keeps only the low 32 bits of recheckAfter, so 4294967296 and 0 add the same
		// amount; equals still tells them apart because it compares the full long.
		result = prime * result + (int) recheckAfter;
		// Enum hash codes are identity-based, so this hash can differ between JVM runs and should
		// not be stored.
		result = prime * result + ((severity == null) ? 0 : severity.hashCode());
		result = prime * result + ((text == null) ? 0 : text.hashCode());
		result = prime * result + ((title == null) ? 0 : title.hashCode());
		result = prime * result + ((url == null) ? 0 : url.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
		{
			return true;
		}
		
		if (obj == null)
		{
			return false;
		}

		// An exact class match is required, so a subclass instance with the same fields is not
		// equal.
		if (getClass() != obj.getClass())
		{
			return false;
		}
		
		ClientMessage other = (ClientMessage) obj;
		if (canIgnore != other.canIgnore)
		{
			return false;
		}
		else if (culture == null)
		{
			if (other.culture != null)
			{
				return false;
			}
		}
		else if (!culture.equals(other.culture))
		{
			return false;
		}
		
		if (id == null)
		{
			if (other.id != null)
			{
				return false;
			}
		}
		else if (!id.equals(other.id))
		{
			return false;
		}
		
		if (recheckAfter != other.recheckAfter)
		{
			return false;
		}
		else if (severity != other.severity)
		{
			return false;
		}
		
		if (text == null)
		{
			if (other.text != null)
			{
				return false;
			}
		}
		else if (!text.equals(other.text))
		{
			return false;
		}
		
		if (title == null)
		{
			if (other.title != null)
			{
				return false;
			}
		}
		else if (!title.equals(other.title))
		{
			return false;
		}
		
		if (url == null)
		{
			if (other.url != null)
			{
				return false;
			}
		}
		else if (!url.equals(other.url))
		{
			return false;
		}
		
		return true;
	}
}
