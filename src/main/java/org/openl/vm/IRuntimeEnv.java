package org.openl.vm;

/**
 * The environment a compiled method runs in; passed through, may be null.
 */
public interface IRuntimeEnv {
}
