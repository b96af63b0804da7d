/*
 * Result that carries the list of video entries; the getter and setter work on the public carams
 * field, which stays null until set.
 */
package com.torrelia.core.result;

import com.torrelia.core.entity.CaramData;

import java.util.Vector;

public class ResultCaram extends Result {

	private static final long serialVersionUID = -4846834545897662926L;
	public Vector<CaramData> carams;

	public Vector<CaramData> getCaramDatas() {
		return carams;
	}

	public void setCaramDatas(Vector<CaramData> carams) {
		this.carams = carams;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

}
