/*
 * Serializable pair of a name and hospital_id, so it can be passed as a Serializable extra. The
 * fixed serialVersionUID keeps its serialized form stable.
 */
package com.model;

import java.io.Serializable;

public class HospitalInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private String hospital_id;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getHospital_id() {
		return hospital_id;
	}

	public void setHospital_id(String hospital_id) {
		this.hospital_id = hospital_id;
	}
}
