/*
 * A server answer listing Subscription entries. getSubscriptions creates an empty list on first
 * read when none was set, so it never returns null.
 */
package com.talviro.mobileclient.types;

import mobileclient.talviro.com.model.authentication.Subscription;

import java.util.ArrayList;
import java.util.List;

public class GetSubscriptionsResponse extends Response {

	protected List<Subscription> subscriptions;

	/**
	 * The field itself is returned, so adding to that list changes this response.
	 */
	public List<Subscription> getSubscriptions() {
		if (subscriptions == null) {
			subscriptions = new ArrayList<Subscription>();
		}
		return this.subscriptions;
	}

}
