package mobileclient.talviro.com.msgclient.types;

import java.util.ArrayList;
import java.util.List;

import mobileclient.talviro.com.model.queue.Skill;

public class GetSkillsResponse
        extends Response {

	protected List<Skill> skills;

	/**
	 * Never null: a reply without "skills" reads as an empty list, which callers sort and copy.
	 */
	public List<Skill> getSkills() {
		if (skills == null) {
			skills = new ArrayList<>();
		}
		return skills;
	}

}
