package com.garnelix.dvs.mineralbasin.entities;

/**
 * Encapsulates information about a recording schedule.
 *
 */
public class Schedule {

	/**
	 * Alway-off schedule ID.
	 */
	public static final String ALWAYS_OFF_ID = "00000000-0000-0000-0000-000000000000";
	
	/**
	 * Always-on schedule ID.
	 */
	public static final String ALWAYS_ON_ID = "00000000-0000-0000-0000-000000000001";
	
	/**
	 * Determines whether a particular schedule ID is the special always-off schedule.
	 * 
	 * @param id
	 * 
	 * @return true if <i>id</i> is the special always-off schedule; false otherwise.
	 */
	public static boolean isAlwaysOff(String id)
	{
		// Putting the constant first means a null id returns false instead of throwing.
		return ALWAYS_OFF_ID.equals(id);
	}
	
	/**
	 * Determines whether a particular schedule ID is the special always-on schedule.
	 * 
	 * @param id
	 * 
	 * @return true if <i>id</i> is the special always-on schedule; false otherwise.
	 */
	public static boolean isAlwaysOn(String id)
	{
		// Putting the constant first means a null id returns false instead of throwing.
		return ALWAYS_ON_ID.equals(id);
	}
	
	/**
	 * The unique identifier for the schedule.
	 */
	public String id;
	
	/**
	 * The name of the schedule.
	 */
	public String name;
	
	public int hashCode()
	{
		// Identity is the id alone, and name is ignored. An unset id makes hashCode throw, and
		// equals throw too once the argument is a Schedule.
		return id.hashCode();
	}
	
	public boolean equals(Object obj)
	{
		boolean result = obj != null && obj instanceof Schedule;
		
		if ( result )
		{
			Schedule alien = (Schedule) obj;
			result = id.equals(alien.id);
		}
		
		return result;
	}
	
	public String toString()
	{
		StringBuilder sb = new StringBuilder("id=");
		sb.append(id).append(", name=").append(name);
		
		return sb.toString();
	}
}
