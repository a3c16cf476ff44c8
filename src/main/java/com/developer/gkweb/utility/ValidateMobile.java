package com.developer.gkweb.utility;

import com.developer.gkweb.GroupSummary;

/** Keeps the valid mobile numbers of a list, by the rule of GroupSummary.GetManageNumber. */
public class ValidateMobile {

	/**
	 * Comma separated numbers in, the valid ones out as GroupSummary.GetManageNumber
	 * gives them ('+' and spaces dropped first), comma separated.
	 */
	public String ValidateNumbers(String numbers) {
		StringBuilder valid = new StringBuilder();
		for (String n : numbers.split(",")) {
			n = GroupSummary.GetManageNumber(n.replace("+", "").replaceAll("\\s+", ""));
			if (n.isEmpty())
				continue;
			if (valid.length() > 0)
				valid.append(",");
			valid.append(n);
		}
		return valid.toString();
	}
}
