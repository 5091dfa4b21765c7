package com.renvarix.table.external;

/**
 * An external rule table; added to a module as a proxy of its template.
 */
public class RuleTable implements IRuleTable {

	private final String name;

	private final String templateName;

	private final RuleProvider provider;

	/**
	 * A RuleProviderForObjects is a RuleProvider, so this serves both kinds of provider.
	 */
	public RuleTable(String name, String templateName, RuleProvider provider) {
		// Stored as given; none of name, templateName or provider is checked for null.
		this.name = name;
		this.templateName = templateName;
		this.provider = provider;
	}

	public String getName() {
		return name;
	}

	public String getTemplateName() {
		return templateName;
	}

	public RuleProvider getRuleProvider() {
		return provider;
	}
}
