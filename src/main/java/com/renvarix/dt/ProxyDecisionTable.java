package com.renvarix.dt;

import org.openl.types.impl.OpenMethodHeader;

/**
 * A table that takes its signature, its rows and its hit policy from a template table; its own
 * rows (ProxyFunctionalRow) are the template's rows with the proxy's values.
 */
public class ProxyDecisionTable extends ADecisionTable {

    private final IDecisionTable template;

    public ProxyDecisionTable(String methodName, IDecisionTable template) {
        // The proxy has the template's return type, signature and declaring class; only the name
        // differs.
        super(new OpenMethodHeader(methodName, template.getType(), template.getSignature(),
                template.getDeclaringClass()));
        this.template = template;
    }

    public IDecisionTable getTemplate() {
        return template;
    }

    /**
     * The proxy uses the template's hit policy and keeps none of its own.
     */
    public IInvocationStrategy getInvocationStrategy() {
        return template.getInvocationStrategy();
    }
}
