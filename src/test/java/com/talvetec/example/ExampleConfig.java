/*
 * Spring configuration for the example and the tests. It provides an H2 in-memory database, a
 * Hibernate EntityManagerFactory over the example entities, and a JPA transaction manager on that
 * factory. The component scan of com.talvetec also registers the library's components, Context
 * among them.
 */
package com.talvetec.example;

import java.util.Properties;

import javax.persistence.EntityManagerFactory;
import javax.sql.DataSource;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.jdbc.datasource.DriverManagerDataSource;
import org.springframework.orm.jpa.JpaTransactionManager;
import org.springframework.orm.jpa.LocalContainerEntityManagerFactoryBean;
import org.springframework.orm.jpa.vendor.HibernateJpaVendorAdapter;

/**
 * What a caller's application provides: the component scan of com.talvetec, a database, an
 * EntityManagerFactory on Hibernate and a transaction manager.
 */
@Configuration
@ComponentScan("com.talvetec")
public class ExampleConfig {

	@Bean
	public DataSource dataSource() {
		// DB_CLOSE_DELAY=-1 keeps the in-memory database for as long as the JVM runs;
		// DriverManagerDataSource opens a new connection each time, and the data would otherwise
		// vanish when the last connection closed.
		return new DriverManagerDataSource("jdbc:h2:mem:example;DB_CLOSE_DELAY=-1", "sa", "");
	}

	@Bean
	public LocalContainerEntityManagerFactoryBean entityManagerFactory(DataSource dataSource) {
		LocalContainerEntityManagerFactoryBean factory = new LocalContainerEntityManagerFactoryBean();
		factory.setDataSource(dataSource);
		factory.setJpaVendorAdapter(new HibernateJpaVendorAdapter());
		factory.setPackagesToScan("com.talvetec.example");
		Properties properties = new Properties();
		// create-drop builds the tables from the entities at startup and drops them when the
		// factory closes, so every run starts empty.
		properties.setProperty("hibernate.hbm2ddl.auto", "create-drop");
		factory.setJpaProperties(properties);
		return factory;
	}

	@Bean
	public JpaTransactionManager transactionManager(EntityManagerFactory entityManagerFactory) {
		return new JpaTransactionManager(entityManagerFactory);
	}

}
