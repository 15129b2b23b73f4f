package com.sytera.inapp;

/**
 * Told by the in-app manager when the product prices have arrived.
 */
public interface PriceReciever {
	void gotPrices();
}
