/*
 * Holds a locally built archive entry (an id, a name, a creation Date and a list of saved image
 * paths), set through the constructor and plain accessors; it carries no JSON annotations.
 */
package com.lorretec.skinvision.data;

import java.util.ArrayList;
import java.util.Date;

public class Archive {

	private int id;
	private String name;
	private Date madeAt;
	private ArrayList<String> savedImagePaths;

	/**
	 * Keeps the caller's list object itself, so later edits to that list show up here.
	 */
	public Archive(int id, String name, Date madeAt, ArrayList<String> savedImagePaths) {
		super();
		this.id = id;
		this.name = name;
		this.madeAt = madeAt;
		this.savedImagePaths = savedImagePaths;
	}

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

	public Date getMadeAt() {
		return madeAt;
	}

	public void setMadeAt(Date madeAt) {
		this.madeAt = madeAt;
	}

	public ArrayList<String> getSavedImagePaths() {
		return savedImagePaths;
	}

	public void setSavedImagePaths(ArrayList<String> savedImagePaths) {
		this.savedImagePaths = savedImagePaths;
	}

}
