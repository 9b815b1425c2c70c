/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.jalsatix.numbercoloring.pixelart;

class EmptyHolder {
}
