package com.talvetec.jpa;

import com.talvetec.example.City;
import com.talvetec.example.Customer;
import com.talvetec.example.Example;
import com.talvetec.example.ExampleConfig;

import javax.faces.context.FacesContext;

import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Restrictions;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * The example's Spring context and FacesContext, started once for all tests, and its rows: Ana
 * (40, Lisbon), Bruno (25, Porto), Carla (40, Lisbon) and Eva (no age, Lisbon).
 */
public abstract class DatabaseTest {

	/**
	 * Static fields are set once per JVM, so every subclass shares this FacesContext, one Spring
	 * context and one set of rows.
	 */
	protected static final FacesContext FACES = Example.startFacesRequest();
	/**
	 * This context is never closed, so its database lives for all the tests.
	 */
	private static final TransactionTemplate TRANSACTION = new TransactionTemplate(
			new AnnotationConfigApplicationContext(ExampleConfig.class).getBean(PlatformTransactionManager.class));
	protected static final HibernateHelper HELPER = HibernateHelper.instance();
	/**
	 * Committed, unlike each test's work, which rollback undoes.
	 */
	protected static final Long PORTO_ID = TRANSACTION.execute(status -> {
		City lisbon = HELPER.save(new City("Lisbon"));
		City porto = HELPER.save(new City("Porto"));
		HELPER.save(new Customer("Ana", 40, lisbon));
		HELPER.save(new Customer("Bruno", 25, porto));
		HELPER.save(new Customer("Carla", 40, lisbon));
		HELPER.save(new Customer("Eva", null, lisbon));
		// Porto's generated id is kept for tests that compare a proxy's id.
		return porto.getId();
	});

	/**
	 * Runs the work in a transaction that is rolled back, so every test sees the same rows.
	 */
	protected static void rollback(Runnable work) {
		TRANSACTION.executeWithoutResult(status -> {
			// Marked before the work runs, so the work is undone even when it returns normally.
			status.setRollbackOnly();
			work.run();
		});
	}

	protected static DetachedCriteria byName(String name) {
		return DetachedCriteria.forClass(Customer.class).add(Restrictions.eq("name", name));
	}

	protected static HibernateDynamicList<Customer> customers() {
		return new HibernateDynamicList<>(DetachedCriteria.forClass(Customer.class), Customer.class);
	}

}
