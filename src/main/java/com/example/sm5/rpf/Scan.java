/*
 * Declares an empty public class named Scan in the rpf package.
 */
package com.example.sm5.rpf;

public class Scan {}
