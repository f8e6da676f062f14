package com.fenbenix.cgt.model;

/**
 * A dictionary entry (case type, class, module) or a spinner item; the spinner shows its name.
 */
public class DictTypeModel {
	private String id;
	private String name;
	private String code;

	public DictTypeModel() {
	}

	/** An item keyed by a resource id, kept as decimal text. */
	public DictTypeModel(int id, String name, String code) {
		this(Integer.toString(id), name, code);
	}

	public DictTypeModel(String id, String name, String code) {
		this.id = id;
		this.name = name;
		this.code = code;
	}

	public String getId() {
		return id;
	}

	@Override
	public String toString() {
		return name;
	}
}
