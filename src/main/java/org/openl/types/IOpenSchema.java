package org.openl.types;

/**
 * The schema a dynamic class belongs to.
 */
public interface IOpenSchema {
}
