/*
 * Package-private subclass of DbObject that adds no members of its own.
 */
package com.quanetro.pwp.model;

class DatabaseBase extends DbObject
{
}
