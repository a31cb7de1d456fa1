/*
 * Plain bean whose id and name are filled through its setters by an iBatis query; toString prints
 * both values.
 */
package com.dalsalix.example;

/**
 * iBatis 조회 결과 bean
 */
public class User {
	private int id;
	private String name;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return "User{id=" + id + ", name=" + name + "}";
	}
}
