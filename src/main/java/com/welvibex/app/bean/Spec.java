package com.welvibex.app.bean;

import java.util.List;

/**
 * Plain holder pairing a project with its switchboards.
 */
public class Spec {

	public Project project;

	public List<SwitchBoard> switchBoards;
}
