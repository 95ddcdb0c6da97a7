/*
 * Tests HibernateHelper on the shared rows. Each case runs in a rolled-back transaction except the
 * last, which reads through its own EntityManager.
 */
package com.talvetec.jpa;

import static org.junit.jupiter.api.Assertions.*;

import com.talvetec.example.City;
import com.talvetec.example.Customer;

import java.util.Collections;
import java.util.Map;

import javax.persistence.EntityManager;

import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;
import org.hibernate.proxy.HibernateProxy;
import org.junit.jupiter.api.Test;

class HibernateHelperTest extends DatabaseTest {

	@Test
	void saveAndSaveAndRefresh() {
		rollback(() -> {
			City faro = new City("Faro");
			// A new entity is persisted in place, so save returns the same object, now with an id.
			assertSame(faro, HELPER.save(faro));
			assertNotNull(faro.getId());
			Customer rui = HELPER.saveAndRefresh(new Customer("Rui", 30, faro));
			// Customer keeps Object's equals, so this asserts the very instance that the query
			// finds in the same persistence context.
			assertEquals(rui, HELPER.uniqueResult(byName("Rui")));
		});
	}

	@Test
	void saveMergesADetachedEntityAndReturnsTheManagedOne() {
		rollback(() -> {
			Customer ana = HELPER.uniqueResult(byName("Ana"));
			// Detaching makes save merge rather than persist, so it returns a new managed copy
			// that carries age 41.
			HELPER.getEntityManager().detach(ana);
			ana.setAge(41);
			Customer merged = HELPER.save(ana);
			assertNotSame(ana, merged);
			assertTrue(HELPER.getEntityManager().contains(merged));
			assertEquals(41, merged.getAge());
		});
	}

	@Test
	void listAndUniqueResult() {
		rollback(() -> {
			DetachedCriteria aged40 = DetachedCriteria.forClass(Customer.class).add(Restrictions.eq("age", 40)).addOrder(Order.asc("name"));
			assertEquals("[Ana (40), Carla (40)]", HELPER.list(aged40).toString());
			assertEquals("Bruno (25)", HELPER.uniqueResult(byName("Bruno")).toString());
		});
	}

	@Test
	void getModifiedGivesOnlyChangedProperties() {
		rollback(() -> {
			Customer bruno = HELPER.uniqueResult(byName("Bruno"));
			// A freshly loaded entity has no changes; after setAge only age shows, as the old
			// value then the new one: 25, then 26.
			assertTrue(HELPER.getModified(bruno).isEmpty());
			bruno.setAge(26);
			Map<String, Object[]> modified = HELPER.getModified(bruno);
			assertEquals(Collections.singleton("age"), modified.keySet());
			assertArrayEquals(new Object[] {25, 26}, modified.get("age"));
		});
	}

	@Test
	void getIdAndPersisterOfALazyProxy() {
		rollback(() -> {
			Customer bruno = HELPER.uniqueResult(byName("Bruno"));
			City porto = bruno.getCity();
			// Customer's city is lazy, so it loads as a proxy, and getId must still give Porto's
			// id.
			assertTrue(porto instanceof HibernateProxy);
			assertEquals(PORTO_ID, HELPER.getId(porto));
			assertEquals(City.class.getName(), HELPER.getPersister(porto).getEntityName());
			// A City that was never saved has no id yet, so getId gives null.
			assertNull(HELPER.getId(new City("Faro")));
		});
	}

	@Test
	void createEntityManagerReadsTheRows() {
		// Runs outside any transaction; the other tests roll back, which leaves exactly the four
		// seeded rows, and a JPQL count returns a Long, hence 4L.
		EntityManager entityManager = HibernateHelper.createEntityManager();
		try {
			assertEquals(4L, entityManager.createQuery("select count(c) from Customer c").getSingleResult());
		} finally {
			entityManager.close();
		}
	}

}
