/*
 * Declares a package-private class whose body holds no members at all.
 */
package com.jalsatix.numbercoloring.pixelart;

class EmptyMarker {
}
