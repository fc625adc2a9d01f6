/*
 * Three sort states: ascending, descending, and None for no requested ordering.
 */
package com.garralin.cloudquery_cqhxjs.app;

public enum SortType { 
	  Asc,
	  Desc,
	  None
}
