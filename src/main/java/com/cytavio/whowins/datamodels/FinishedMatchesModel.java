/*
 * Pairs a Long key in _id with one string payload in data.
 */
package com.cytavio.whowins.datamodels;

public class FinishedMatchesModel {

	public Long _id; 
	public String data;
}
