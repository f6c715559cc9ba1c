/*
 * Declares an empty public class with no fields or methods.
 */
package com.garvabex.update.util;

public class CommonMember {

}
