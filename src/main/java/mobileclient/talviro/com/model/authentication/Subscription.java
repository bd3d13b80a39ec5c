/*
 * Pairs a Product with a map of named attributes of any type, storing both references as given.
 */
package mobileclient.talviro.com.model.authentication;

import java.util.Map;

public class Subscription {

	private Map<String, Object> attributes;

	private Product product;

	public Subscription(Product product, Map<String, Object> attributes) {
		super();
		this.attributes = attributes;
		this.product = product;
	}

	/**
	 * Delegates to the product, so a null product makes this throw NullPointerException.
	 */
	@Override
	public String toString() {
		return product.toString();
	}

	public Map<String, Object> getAttributes() {
		return attributes;
	}

	public Product getProduct() {
		return product;
	}

	public void setAttributes(Map<String, Object> attributes) {
		this.attributes = attributes;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

}
