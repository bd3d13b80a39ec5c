package mobileclient.talviro.com.model.queue;

/**
 * An agent of a queue, read with Gson from the queue agents reply. state is the agent's status
 * code and active tells whether the agent takes calls from the queue.
 */
public class QueueAgent {

	protected String login;

	protected String firstName;

	protected String lastName;

	protected int state;

	protected boolean active;

	public String getLogin() {
		return login;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public int getState() {
		return state;
	}

	public boolean isActive() {
		return active;
	}

}
