package mobileclient.talviro.com.model.authentication;

/**
 * One product of a subscription, read with Gson from the subscriptions reply. Products are keyed
 * by id (2100 triggering, 3002 exchange sync, 3100 white pages, 5000/5001 conference, ...).
 */
public class Product {

	protected int id;

	protected String name;

	public int getId() {
		return id;
	}

	/**
	 * Subscription.toString delegates here, so the subscription log line shows id and name.
	 */
	@Override
	public String toString() {
		return "Product [id=" + id + ", name=" + name + "]";
	}

}
