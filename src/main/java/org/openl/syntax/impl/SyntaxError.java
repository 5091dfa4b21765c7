package org.openl.syntax.impl;

/**
 * A checked error in the text of a table, declared by the forms builders.
 */
public class SyntaxError extends Exception {
}
