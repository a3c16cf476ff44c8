package com.developer.gkweb.utility;

/** Keeps the valid mobile numbers of a list, by the rule GroupSummary.GetManageNumber uses. */
public class ValidateMobile {

	/**
	 * Comma separated numbers in, the valid ones out as 91 and ten digits,
	 * comma separated: '+' and spaces are dropped, ten digits get 91 before
	 * them, twelve must start with 91; anything else is left out.
	 */
	public String ValidateNumbers(String numbers) {
		StringBuilder valid = new StringBuilder();
		for (String n : numbers.split(",")) {
			n = n.replace("+", "").replaceAll("\\s+", "");
			if (!n.matches("\\d{10}|91\\d{10}"))
				continue;
			if (valid.length() > 0)
				valid.append(",");
			valid.append(n.length() == 10 ? "91" + n : n);
		}
		return valid.toString();
	}
}
