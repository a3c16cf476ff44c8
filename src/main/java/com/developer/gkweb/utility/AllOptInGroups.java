package com.developer.gkweb.utility;

import java.util.List;

/** The portal's optingroups answer (read by Gson). */
public class AllOptInGroups {

	private List<OptinGroup> OptinGroups;

	public List<OptinGroup> getOptinGroups() {
		return OptinGroups;
	}
}
