/*
 * Package-private class with no state and only a no-argument constructor.
 */
package com.quanetro.pwp.model;

class EmptyMarker {
	EmptyMarker() {}
}
