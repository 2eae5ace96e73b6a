/*
 * Stand-in for the ActionBarSherlock maps plugin's SherlockMapFragment (a Google Maps fragment that
 * is not served here). A plain fragment class, so the drawer's "shown in the host" check compiles
 * and runs.
 */
package com.actionbarsherlock.app;

public class SherlockMapFragment extends SherlockFragment
{
}
