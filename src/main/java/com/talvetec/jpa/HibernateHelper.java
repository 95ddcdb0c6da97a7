/*
 * Spring component that exposes the injected container-managed EntityManager and the Hibernate
 * Session behind it. The static instance() looks the bean up in the application context, so code
 * outside Spring injection, such as the dynamic list, can use it. It saves entities, runs detached
 * criteria, finds entity persisters, and compares an entity's current property values with its
 * database snapshot to report changed properties.
 */
package com.talvetec.jpa;

import com.talvetec.application.spring.Context;
import com.talvetec.util.bean.Property;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.PersistenceContext;

import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.engine.spi.EntityKey;
import org.hibernate.engine.spi.SessionImplementor;
import org.hibernate.metadata.ClassMetadata;
import org.hibernate.persister.entity.EntityPersister;
import org.springframework.stereotype.Component;

@Component
public class HibernateHelper {

	@PersistenceContext
	private EntityManager entityManager;

	public static HibernateHelper instance() {
		// Each call does a fresh context lookup; the result is not cached.
		return Context.getContext().getBean(HibernateHelper.class);
	}

	/**
	 * Get a detached instance of EntityManager; this EntityManager should be closed after the request.
	 */
	public static EntityManager createEntityManager() {
		// This comes from the factory, not the injected manager, so the caller owns it and must
		// close it.
		return Context.getContext().getBean(EntityManagerFactory.class).createEntityManager();
	}

	public <T> T saveAndRefresh(T object) {
		// The flush sends pending SQL, and the refresh reloads the row into the returned instance
		// so database-set values become visible.
		object = save(object);
		entityManager.flush();
		entityManager.refresh(object);
		return object;
	}

	@SuppressWarnings("unchecked")
	public <T> T save(T object) {
		Serializable id = getId(object);
		if (id != null) { // entities with an id are merged into the session first
			object = entityManager.merge(object);
		}
		((Session)entityManager.getDelegate()).saveOrUpdate(object);
		// After a merge this is the managed copy, which may be a different object from the
		// argument.
		return object;
	}
	
	@SuppressWarnings("unchecked")
	public <T> List<T> list(DetachedCriteria detachedCriteria) {
		return makeExecutable(detachedCriteria).list();
	}
	
	@SuppressWarnings("unchecked")
	public <T> T uniqueResult(DetachedCriteria detachedCriteria) {
		return (T)makeExecutable(detachedCriteria).uniqueResult();
	}

	public Criteria makeExecutable(DetachedCriteria detachedCriteria) {
		return detachedCriteria.getExecutableCriteria((Session)entityManager.getDelegate());
	}

	public EntityManager getEntityManager() {
		return entityManager;
	}

	public EntityPersister getPersister(Object object) {
		// Unproxying maps a lazy-loading proxy subclass back to the mapped entity class.
		return getPersister(Property.unproxy(object.getClass()));
	}
	
	public EntityPersister getPersister(Class<?> objectClass) {
		// The class metadata is cast to EntityPersister. An unmapped class yields null.
		return (EntityPersister)((Session)entityManager.getDelegate()).getSessionFactory().getClassMetadata(objectClass);
	}
	
	public Map<String, Object[]> getModified(Object object) {
		SessionImplementor session = (SessionImplementor)entityManager.getDelegate();
		EntityPersister persister = getPersister(object);
		Object[] oldValues = getDatabaseSnapshot(persister, object);
		Object[] currentValues = persister.getPropertyValues(object);
		// findModified returns null when nothing changed, which gives an empty map. Otherwise it
		// returns indexes into the property arrays.
		int[] modified = persister.findModified(oldValues, currentValues, object, session);
		if (modified == null) {
			return Collections.emptyMap();
		}
		String[] propertyNames = persister.getPropertyNames();
		Map<String, Object[]> properties = new HashMap<>();
		for (int i=0; i<modified.length; i++) {
			// For example, if only "name" changed from "A" to "B", the map is {"name": ["A",
			// "B"]}.
			properties.put(propertyNames[modified[i]], new Object[] { oldValues[modified[i]], currentValues[modified[i]] });
		}
		return properties;
	}
	
	private Object[] getDatabaseSnapshot(EntityPersister persister, Object object) {
        SessionImplementor session = (SessionImplementor)entityManager.getDelegate();
		Serializable id = persister.getIdentifier(object, session);
    	Object[] oldValues = null;
		// When the persister requires select-before-update, the database is always queried.
		// Otherwise the snapshot cached in the persistence context is used, with a query only when
		// none is cached.
		if (persister.isSelectBeforeUpdateRequired()) {
    		oldValues = session.getPersistenceContext().getDatabaseSnapshot(id, persister);
    	} else {
        	final EntityKey entityKey = session.generateEntityKey(id, persister);
    		Object[] snapshot = session.getPersistenceContext().getCachedDatabaseSnapshot(entityKey);
    		if (snapshot == null) {
    			oldValues = session.getPersistenceContext().getDatabaseSnapshot(id, persister);
    		} else {
    			oldValues = snapshot;
    		}
    	}
		return oldValues;
	}

	public Serializable getId(Object object) {
		Session session = (Session)instance().getEntityManager().getDelegate();
		ClassMetadata classMetadata = session.getSessionFactory().getClassMetadata(Property.unproxy(object.getClass()));
		// This is the identifier property's value. When it is null, save skips the merge.
		return classMetadata.getIdentifier(object, (SessionImplementor)session);
	}
	
}
