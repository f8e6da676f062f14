package com.fenbenix.cgt.model;

import java.io.Serializable;

/**
 * Base of the models shown by the list adapters; serializable so a row can travel in an Intent.
 */
public class BaseModel implements Serializable {
	private static final long serialVersionUID = 1L;

	public BaseModel() {
	}
}
