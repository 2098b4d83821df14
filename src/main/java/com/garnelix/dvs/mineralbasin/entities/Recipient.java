/*
 * An email recipient with name, address, message format and site id; recipients sort by name
 * alone, and MessageType pairs each format with the value used in XML and a label for display.
 */
package com.garnelix.dvs.mineralbasin.entities;

/**
 * Representation of an email recipient.
 *
 */
public class Recipient extends ModelEntity implements Comparable<Recipient> {
	private static final long serialVersionUID = -6434946890497547520L;

	public String name;
	
	public String email;
	
	public MessageType messageType;

	public String siteId;
	
	/**
	 * Leaves every field null until set.
	 */
	public Recipient() { }
	
	public Recipient(String name, String email, MessageType messageType)
	{
		this.name = name;
		this.email = email;
		this.messageType = messageType;
	}
	
	public int compareTo(Recipient other)
	{
		// Only names are compared; email, messageType and siteId are ignored. Null names are equal
		// and sort before any other name.
		return name == null ? (other.name == null ? 0 : -1) : (other.name == null ? 1 : name.compareTo(other.name));
	}
	
	public String toString()
	{
		// For example "AlertRecipient: Ann <a@x> (SNAPSHOT)"; the format prints through the enum
		// name, not its XML or display value.
		return "AlertRecipient: " + name + " <" + email + "> (" + messageType + ")";
	}
	
	public enum MessageType {
		TEXT ("TextOnly", "Plain Text"),
		SNAPSHOT ("TextAndImage", "Snapshot"),
		MOBILE_OPTIMIZED ("TextMessage", "Mobile Phone Optimized");
		
		private String xmlValue, displayValue;
		
		MessageType(String xmlValue, String displayValue)
		{
			this.xmlValue = xmlValue;
			this.displayValue = displayValue;
		}
		
		public String getXmlValue() { return xmlValue; }
		
		public String getDisplayValue() { return displayValue; }
		
		/**
		 * Matching ignores case, so "textonly" gives TEXT; any value matching no constant, null
		 * included, throws IllegalArgumentException carrying that value.
		 */
		public static MessageType fromXmlValue(String value)
		{
			for (MessageType type : values())
			{
				if (type.xmlValue.equalsIgnoreCase(value))
				{
					return type;
				}
			}
			
			throw new IllegalArgumentException(value);
		}
	}
}
