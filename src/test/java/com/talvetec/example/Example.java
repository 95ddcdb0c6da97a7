/*
 * Runs through the library in one program: it starts a JSF request, opens the Spring context of
 * ExampleConfig, and runs each step inside TransactionTemplate transactions against the in-memory
 * database. The steps build on each other. Rows are saved and committed in the first transaction,
 * so they are detached afterwards. One of them is then changed and merged in the second
 * transaction, while the third transaction is rolled back and its change is lost. The dynamic list
 * and the PrimeFaces and RichFaces models then read the committed rows. The tree nodes run last,
 * after the context is closed, because they need no database.
 */
package com.talvetec.example;

import com.talvetec.jpa.HibernateDynamicList;
import com.talvetec.jpa.HibernateHelper;
import com.talvetec.jpa.primefaces.BaseTreeNode;
import com.talvetec.jpa.primefaces.PrimefacesDataModel;
import com.talvetec.jpa.richfaces.RichfacesDataModel;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.faces.context.FacesContext;
import javax.persistence.EntityManager;

import org.ajax4jsf.model.DataVisitResult;
import org.ajax4jsf.model.SequenceRange;
import org.apache.myfaces.test.mock.MockedJsfTestContainer;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Restrictions;
import org.primefaces.component.column.Column;
import org.primefaces.component.datatable.DataTable;
import org.primefaces.model.SortOrder;
import org.primefaces.model.TreeNode;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * Runs each job of the library once, as a web application does, and prints what it returns.
 * The JSF web container is a stand-in: MockedJsfTestContainer of myfaces-test gives the request's
 * FacesContext, with its Application, ExpressionFactory, view root and render kit.
 */
public class Example {

	public static void main(String[] args) {
		// Started before the Spring context, since the PrimeFaces and RichFaces steps use this
		// request's FacesContext and EL context.
		FacesContext faces = startFacesRequest();
		try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(ExampleConfig.class)) {
			TransactionTemplate transaction = new TransactionTemplate(context.getBean(PlatformTransactionManager.class));
			HibernateHelper helper = HibernateHelper.instance();

			// 1. HibernateHelper
			Customer ana = transaction.execute(status -> {
				City lisbon = helper.save(new City("Lisbon"));
				City porto = helper.save(new City("Porto"));
				helper.save(new Customer("Bruno", 25, porto));
				helper.save(new Customer("Carla", 40, lisbon));
				helper.save(new Customer("Eva", null, lisbon));
				// Saved last and returned out of the transaction, so once it commits Ana is a
				// detached instance that carries its generated id.
				return helper.save(new Customer("Ana", 40, lisbon));
			});
			print("save of new entities, Ana's id", ana.getId());
			// Changed outside any transaction on the detached object; nothing is written until the
			// save below merges it.
			ana.setAge(41);
			transaction.execute(status -> {
				// Merging gives a different, managed instance with age 41, so the later steps use
				// merged rather than ana.
				Customer merged = helper.save(ana);
				print("save of detached Ana, age " + merged.getAge() + ", managed", helper.getEntityManager().contains(merged));
				// Duarte takes merged Ana's city, Lisbon, which gives Lisbon four customers in the
				// steps below.
				print("saveAndRefresh, id", helper.saveAndRefresh(new Customer("Duarte", 33, merged.getCity())).getId());
				print("list of age 40", helper.list(DetachedCriteria.forClass(Customer.class).add(Restrictions.eq("age", 40))));
				return null;
			});
			transaction.execute(status -> {
				Customer bruno = helper.uniqueResult(DetachedCriteria.forClass(Customer.class).add(Restrictions.eq("name", "Bruno")));
				print("uniqueResult", bruno);
				bruno.setAge(26);
				helper.getModified(bruno).forEach((name, values) -> print("getModified " + name, Arrays.toString(values)));
				// The city is lazy, so this is a Hibernate proxy class, and getId and getPersister
				// are asked about the proxy rather than a plain City.
				City proxy = bruno.getCity();
				print("getId of lazy proxy " + proxy.getClass().getSimpleName(), helper.getId(proxy));
				print("getPersister of the proxy", helper.getPersister(proxy).getEntityName());
				// Rolls back, so Bruno's age of 26 never reaches the database.
				status.setRollbackOnly();
				return null;
			});
			// Made outside any transaction and closed by hand; the count is five: the four
			// customers saved first, plus Duarte.
			EntityManager entityManager = HibernateHelper.createEntityManager();
			print("createEntityManager, customers", entityManager.createQuery("select count(c) from Customer c").getSingleResult());
			entityManager.close();

			transaction.execute(status -> {
				// 2. HibernateDynamicList
				HibernateDynamicList<Customer> customers = new HibernateDynamicList<>(DetachedCriteria.forClass(Customer.class), Customer.class);
				Map<String, Object> filters = new HashMap<>();
				// Matches the city name Lisbon by its part "isb".
				filters.put("city.name", "isb");
				// Lisbon holds Ana, Carla, Eva and Duarte, so descending by name the first two are
				// Eva and Duarte, and the count below is 4.
				print("HibernateDynamicList city like isb, by name descending, first 2", customers.list(0, 2, "name", false, filters));
				print("count of city like isb", customers.count(filters));
				print("age is null", customers.list(0, null, null, null, Collections.<String, Object>singletonMap("age", null)));

				// 3. PrimefacesDataModel
				PrimefacesDataModel<Customer> table = new PrimefacesDataModel<>(customers);
				// The age arrives as the string "40", as a table filter sends it; Ana is 41 by
				// now, so only Carla matches and getRowCount then gives 1.
				print("PrimefacesDataModel load of age \"40\"", table.load(0, 10, "name", SortOrder.ASCENDING, Collections.singletonMap("age", "40")));
				print("getRowCount", table.getRowCount());
				DataTable dataTable = new DataTable();
				Column column = new Column();
				// The sortBy is an EL expression built in the request's EL context; getSortBy
				// turns "#{c.city.name}" into the property path "city.name".
				column.setValueExpression("sortBy", faces.getApplication().getExpressionFactory()
						.createValueExpression(faces.getELContext(), "#{c.city.name}", Object.class));
				dataTable.setSortColumn(column);
				print("getSortBy of #{c.city.name}", PrimefacesDataModel.getSortBy(dataTable));
				// Gives false, which is the DynamicList sortOrder for descending.
				print("convertSortOrder of descending", PrimefacesDataModel.convertSortOrder("descending"));

				// 4. RichfacesDataModel
				RichfacesDataModel<Customer> rows = new RichfacesDataModel<>(customers);
				// The visitor must set the row key before it calls getRowData; the range starts at
				// row 1 and takes two rows, each keyed by its index in the whole list.
				rows.walk(faces, (facesContext, key, argument) -> {
					rows.setRowKey(key);
					print("RichfacesDataModel row " + key, rows.getRowData());
					return DataVisitResult.CONTINUE;
				}, new SequenceRange(1, 2), null);
				return null;
			});
		}

		// 5. BaseTreeNode
		Node root = new Node(null, "root", "Porto", "Braga", "Lisbon");
		// Reading the children first creates them from the names, then keeps them in Node's
		// natural order: Braga, Lisbon, Porto.
		print("BaseTreeNode children", root.getChildren());
		root.setExpandedAll(true);
		print("setExpandedAll, children expanded", root.getChildren().stream().allMatch(TreeNode::isExpanded));
	}

	/**
	 * Starts a request in the stand-in web container and gives its FacesContext.
	 */
	public static FacesContext startFacesRequest() {
		// The container is set up before a request is started on it, and the FacesContext is taken
		// from that request.
		MockedJsfTestContainer container = new MockedJsfTestContainer();
		container.setUp();
		container.startRequest();
		return container.getFacesContext();
	}

	private static void print(String label, Object value) {
		System.out.println(label + ": " + value);
	}

	/**
	 * A tree node whose children are named when it is made and created on first access.
	 */
	public static class Node extends BaseTreeNode implements Comparable<Node> {

		private static final long serialVersionUID = 1L;

		private final String name;
		private final String[] childNames;

		/**
		 * The child names are only kept here and are turned into nodes in createChildren; each
		 * child is made with no names of its own, so the tree stops one level down.
		 */
		public Node(TreeNode parent, String name, String... childNames) {
			super(parent);
			this.name = name;
			this.childNames = childNames;
		}

		@Override
		protected void createChildren() {
			for (String childName : childNames) {
				addChild(new Node(this, childName));
			}
		}

		@Override
		public int compareTo(Node other) {
			// Natural order by name, which sets the order of siblings.
			return name.compareTo(other.name);
		}

		@Override
		public String toString() {
			return name;
		}

	}

}
