/*
 * A server answer listing skills. getSkills creates an empty list on first read when none was set,
 * so it never returns null.
 */
package com.talviro.mobileclient.types;

import java.util.ArrayList;
import java.util.List;

public class GetSkillsResponse extends Response {

	protected List<Skill> skills;

	public List<Skill> getSkills() {
		if (skills == null) {
			skills = new ArrayList<Skill>();
		}
		return this.skills;
	}

}
