package com.garnelix.dvs.mineralbasin.entities;

import java.io.Serializable;

/**
 * Serializable base class for model entities.
 *
 */
public class ModelEntity implements Serializable {
	// empty base class for entities
}
