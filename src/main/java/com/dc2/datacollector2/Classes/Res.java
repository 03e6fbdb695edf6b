/*
 * Declares an empty class with no fields or methods.
 */
package com.dc2.datacollector2.Classes;

public class Res {
}
