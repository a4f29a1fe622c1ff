package us.co.fenbenia.state.security;

import java.util.ArrayList;

/** 
 * A list of role names 
 * 
 * Given any Map<String, Roles>, it is very easy 
 * to check if a role exists via the rolesContain(object) method 
 */
public class Roles extends ArrayList {
	
	private static final long serialVersionUID = 1L;
	
	public Roles() {}
	
	/**
	 * Same as contains, so string roles compare case-sensitively.
	 */
	public boolean rolesContain(Object role) {
		return contains(role);
	}
}
