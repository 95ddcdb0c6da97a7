package com.talvetec.util.bean;

import java.beans.PropertyDescriptor;

import org.hibernate.proxy.HibernateProxy;

public class Property {

	/**
	 * Gives the mapped entity class behind a Hibernate lazy-loading proxy class, which extends it,
	 * and any other class as it is.
	 */
	public static Class<?> unproxy(Class<?> type) {
		// A Hibernate proxy class extends the entity class directly, so one getSuperclass step
		// reaches it.
		return HibernateProxy.class.isAssignableFrom(type) ? type.getSuperclass() : type;
	}

	/**
	 * Follows a dotted path such as "city.name" one bean property at a time. Returns null when a
	 * segment is not found.
	 */
	public static Class<?> getPropertyType(Class<?> type, String path) {
		for (String name : path.split("\\.")) {
			PropertyDescriptor descriptor = org.springframework.beans.BeanUtils.getPropertyDescriptor(type, name);
			if (descriptor == null) {
				// Stops at the first unknown segment, so later segments are never checked.
				return null;
			}
			// The next segment is looked up on this declared type, not on a runtime subclass.
			type = descriptor.getPropertyType();
		}
		return type;
	}

}
