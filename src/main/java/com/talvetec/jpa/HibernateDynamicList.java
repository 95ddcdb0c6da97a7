/*
 * Wraps a Hibernate DetachedCriteria as a list that can be paged, filtered and sorted. Each list
 * or count call clones the template criteria and binds the copy to the current session through
 * HibernateHelper. It then adds filters, plus sorting for list, so the stored template never
 * changes. Filter and sort keys may be dotted paths. Each segment before the last becomes a left
 * outer join subcriteria, reused when one already exists on the same parent, and the restriction
 * or order goes on the innermost one.
 */
package com.talvetec.jpa;

import com.talvetec.application.util.DynamicList;
import com.talvetec.util.bean.BeanUtils;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.hibernate.Criteria;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.MatchMode;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.hibernate.internal.CriteriaImpl;
import org.hibernate.sql.JoinType;

public class HibernateDynamicList<T> implements DynamicList<T> {

	private DetachedCriteria detachedCriteria;
	private Class<T> type;
	
	public HibernateDynamicList(DetachedCriteria detachedCriteria, Class<T> type) {
		this.detachedCriteria = detachedCriteria;
		this.type = type;
	}
	
	public Class<T> getType() {
		return type;
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<T> list(int first, Integer pageSize, String sortField, Boolean sortOrder, Map<String, Object> filters) {
		// Working on a clone keeps the shared template free of the limits, restrictions and orders
		// added below, so repeated calls don't pile them up.
		Criteria criteria = HibernateHelper.instance().makeExecutable((DetachedCriteria)BeanUtils.clone(detachedCriteria));
		criteria.setFirstResult(first);
		// A null page size means no row limit.
		if (pageSize != null) {
			criteria.setMaxResults(pageSize);
		}
		applyFilters(criteria, filters);
		applySorting(criteria, sortField, sortOrder);
		return criteria.list();
	}
	
	@Override
	public int count(Map<String, Object> filters) {
		Criteria criteria = HibernateHelper.instance().makeExecutable((DetachedCriteria)BeanUtils.clone(detachedCriteria));
		// Counting uses a row-count projection with the same filters but no paging or sorting. The
		// long result is narrowed to int.
		criteria.setProjection(Projections.rowCount());
		applyFilters(criteria, filters);
		long count = (long)criteria.uniqueResult();
		return (int)count;
	}

	public static void applyFilters(Criteria criteria, Map<String, Object> filters) {
		if (filters != null) {
			for (Map.Entry<String, Object> filter : filters.entrySet()) {
				String path = filter.getKey();
				Criteria criteriaPath = criteria;
				// For example, "customer.address.city" yields a subcriteria for customer, then one
				// for address under it, leaving path as "city".
				while (true) {
					int index = path.indexOf('.');
					if (index < 0) {
						break;
					}
					criteriaPath = getSubcriteria(criteria, criteriaPath, path.substring(0, index));
					path = path.substring(index + 1);
				}
				// The value's type chooses the restriction: null gives is-null, a String gives a
				// case-insensitive contains match, and anything else gives equality.
				if (filter.getValue() == null) {
					criteriaPath.add(Restrictions.isNull(path));
				} else if (filter.getValue() instanceof String) {
					criteriaPath.add(Restrictions.ilike(path, (String)filter.getValue(), MatchMode.ANYWHERE));
				} else {
					criteriaPath.add(Restrictions.eq(path, filter.getValue()));
				}
			}
		}
	}

	public static void applySorting(Criteria criteria, String path, Boolean sortOrder) {
		if (path != null && sortOrder != null) {
			Criteria criteriaPath = criteria;
			while (true) {
				int index = path.indexOf('.');
				if (index < 0) {
					break;
				}
				criteriaPath = getSubcriteria(criteria, criteriaPath, path.substring(0, index));
				path = path.substring(index + 1);
			}
			// True sorts ascending and false sorts descending. A null order or path adds no
			// sorting at all.
			criteriaPath.addOrder(sortOrder ? Order.asc(path) : Order.desc(path));
		}
	}

	// reuses an existing subcriteria for the property, otherwise creates a left outer join
	private static Criteria getSubcriteria(Criteria root, Criteria criteriaPath, String property) {
		// Existing subcriteria are searched from the root, so a join created by an earlier filter
		// or sort key is found again.
		Iterator<?> iterator = ((CriteriaImpl)root).iterateSubcriteria();
		while (iterator.hasNext()) {
			CriteriaImpl.Subcriteria subcriteria = (CriteriaImpl.Subcriteria)iterator.next();
			// Both parent and property must match, so "a.b" and "c.b" get separate joins for b.
			if (criteriaPath == subcriteria.getParent() && property.equals(subcriteria.getPath())) {
				return subcriteria;
			}
		}
		return criteriaPath.createCriteria(property, JoinType.LEFT_OUTER_JOIN);
	}
	
}
