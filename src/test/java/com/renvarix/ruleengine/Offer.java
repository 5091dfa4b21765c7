/*
 * A bean with a name, price and rating that the sort tests put into a shop to be sorted; toString
 * returns the name so that sorted arrays and lists print as, for example, "[D, B, C, A]".
 */
package com.renvarix.ruleengine;

/**
 * An offer the sort example (examples/sort) orders by its CompareOffers rules.
 */
public class Offer extends ComparableDecisionVariable {

	String name;
	double price;
	int rating;

	public Offer() {
	}

	public Offer(String name, double price, int rating) {
		this.name = name;
		this.price = price;
		this.rating = rating;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public int getRating() {
		return rating;
	}

	public void setRating(int rating) {
		this.rating = rating;
	}

	public String toString() {
		return name;
	}
}
