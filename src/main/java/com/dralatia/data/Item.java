/*
 * Declares an empty class with no fields or methods.
 */
package com.dralatia.data;

@SuppressWarnings("UnusedDeclaration")
public class Item {

}
