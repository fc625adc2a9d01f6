/*
 * Empty class with no fields, constructors or methods of its own.
 */
package com.garralin.cloudquery_cqhxjs.unrar.unsigned;

public class UnsignedShort {
}
