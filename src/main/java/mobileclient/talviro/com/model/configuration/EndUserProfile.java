package mobileclient.talviro.com.model.configuration;

/**
 * A profile the end user can make active, read with Gson from the end user profiles reply. The
 * active profile is chosen by name and sent by id.
 */
public class EndUserProfile {

	protected int id;

	protected String name;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

}
