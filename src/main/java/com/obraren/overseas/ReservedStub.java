/*
 * Declares an empty public class with no fields or methods.
 */
package com.obraren.overseas;

public class ReservedStub {
}
