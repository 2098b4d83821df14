/*
 * Plain data holder for a site's id and name.
 */
package com.garnelix.dvs.mineralbasin.entities;

public class Site extends ModelEntity {
	private final static long serialVersionUID = 1L;

	public String id;

	public String name;
}
