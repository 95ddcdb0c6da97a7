package com.talvetec.util.bean;

import org.springframework.util.SerializationUtils;

public class BeanUtils {

	/**
	 * A deep copy made by serializing the object and reading it back, so the object must be
	 * Serializable.
	 */
	public static Object clone(Object object) {
		// An object that is not Serializable already fails in serialize.
		return SerializationUtils.deserialize(SerializationUtils.serialize(object));
	}

}
