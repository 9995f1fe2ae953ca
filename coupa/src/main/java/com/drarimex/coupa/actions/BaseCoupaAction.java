/*
 * Entry point the actions share; each reads positional string arguments in run.
 */
package com.drarimex.coupa.actions;

public interface BaseCoupaAction {
	public void run(String[] args);
}
