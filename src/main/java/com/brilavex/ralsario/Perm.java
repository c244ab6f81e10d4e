/*
 * A lazily created singleton RecData of boolean permissions, in which a new instance grants every
 * name in perm_list. hasPerm and setPerm read and write that single instance.
 */
package com.brilavex.ralsario;

import com.brilavex.ralsario.db.RecData;

/**
 * Permission assignments for a client.
 */
public class Perm extends RecData {

	public static final String PERM_LIST_EXPAND = "list-expand";

	public static final String PERM_GROUP_MOVE = "group-move";

	public static final String[] perm_list = new String[] {
		PERM_LIST_EXPAND, PERM_GROUP_MOVE
	};

	public Perm() {
		super();
		for (int i = 0; i < perm_list.length; i++) {
			setValue(perm_list[i], true);
		}
	}

	public static boolean hasPerm(String perm) {
		Perm p = getInstance();
		return (p.getBoolValue(perm));
	}

	public static void setPerm(String perm, boolean b) {
		Perm p = getInstance();
		p.setValue(perm, b);
	}

	private static Perm _instance;

	public static Perm getInstance() {
		if (_instance == null)
			_instance = new Perm();

		return (_instance);
	}

}
