package mobileclient.talviro.com.msgclient.types;

import java.util.ArrayList;
import java.util.List;

import mobileclient.talviro.com.model.authentication.Subscription;

public class GetSubscriptionsResponse
        extends Response {

	protected List<Subscription> subscriptions;

	/**
	 * Never null: a reply without "subscriptions" reads as an empty list. The live list is
	 * returned, and Authentication keeps it as its subscription cache.
	 */
	public List<Subscription> getSubscriptions() {
		if (subscriptions == null) {
			subscriptions = new ArrayList<>();
		}
		return subscriptions;
	}

}
