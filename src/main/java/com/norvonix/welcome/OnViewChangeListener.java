/*
 * Package-private callback that passes a screen index to OnViewChange.
 */
package com.norvonix.welcome;

interface OnViewChangeListener {
	public void OnViewChange(int screen);
}
