package org.openl;

/**
 * The handle of a language configuration, passed through to the compiler.
 */
public class OpenL {
}
