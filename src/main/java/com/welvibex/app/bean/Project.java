/*
 * A mutable record of one saved project row: its id, name, path and both timestamps.
 */
package com.welvibex.app.bean;

import java.io.Serializable;
import java.util.Date;

public class Project implements Serializable {

	public int id;

	public String name;
	public String path;

	public Date create;
	public Date update;
}
