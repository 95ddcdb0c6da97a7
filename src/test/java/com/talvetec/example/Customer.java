/*
 * A persisted customer with a name, an age that may be null, and a city, printed as name and age,
 * such as "Eva (null)".
 */
package com.talvetec.example;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;

@Entity
public class Customer {

	@Id
	@GeneratedValue
	private Long id;
	private String name;
	private Integer age;
	/**
	 * The city loads lazily, so a customer read from the database holds a Hibernate proxy here
	 * until it is used; the helper tests rely on that.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	private City city;

	public Customer() {
	}

	public Customer(String name, Integer age, City city) {
		this.name = name;
		this.age = age;
		this.city = city;
	}

	public Long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public Integer getAge() {
		return age;
	}

	public void setAge(Integer age) {
		this.age = age;
	}

	public City getCity() {
		return city;
	}

	@Override
	public String toString() {
		return name + " (" + age + ")";
	}

}
