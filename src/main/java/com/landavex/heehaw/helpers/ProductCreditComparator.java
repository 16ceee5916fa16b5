/*
 * Orders products by calling credit, smallest first, for the sort in StoreInventoryListener. A
 * null product, or a null local price on either side, makes the pair compare as equal. Example:
 * credits 10 and 5 return 1, so the 5-credit product is placed first.
 */
package com.landavex.heehaw.helpers;

import com.landavex.heehaw.model.Product;

import java.util.Comparator;

class ProductCreditComparator implements Comparator 
{
	final StoreInventoryListener owner;

	ProductCreditComparator(StoreInventoryListener owner) 
	{
		this.owner = owner;
	}

	@Override
	public int compare(Object firstObject, Object secondObject) 
	{
		return compareByCallingCredit((Product) firstObject, (Product) secondObject);
	}

	public int compareByCallingCredit(Product productFirst, Product productSecond) 
	{
		int result = 0;
		if(productFirst != null
				&& productSecond != null
				&& productFirst.getPriceInLocalCurrency() != null
				&& productSecond.getPriceInLocalCurrency() != null) 
		{
			if(productFirst.getTwilioCallingCredit() != productSecond.getTwilioCallingCredit()) 
			{
				if(productFirst.getTwilioCallingCredit() > productSecond.getTwilioCallingCredit()) 
				{
					result = 1;
				} 
				else if(productFirst.getTwilioCallingCredit() < productSecond.getTwilioCallingCredit()) 
				{
					result = -1;
				}
			}
		}
		
		return result;
	}
}
