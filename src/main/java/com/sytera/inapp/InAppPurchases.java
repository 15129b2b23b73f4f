/*
 * Lists the in-app product codes and reports every product, whether given by code or by number, as
 * managed.
 */
package com.sytera.inapp;

public class InAppPurchases {
	public static String[] codes = {"all_trucks_all_level_no1","top_truck_pack_1","top_truck_pack_2","top_truck_pack_3","unlock_army_truck","unlock_enigmamachine_truck_top_truck_free"};
	public static boolean isManaged(String sku)
	{
		return true;
	}
	
	public static boolean isManaged(int id)
	{
		return true;
	}
}
