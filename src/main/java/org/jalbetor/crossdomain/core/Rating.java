/*
 * Pairs an item id with its rating, both kept as strings.
 */
package org.jalbetor.crossdomain.core;

class Rating {
	public String itemId;
	public String rating;
		
	Rating(String item,String rate)
	{
		itemId = item;
		rating = rate;
	}
}
