/*
 * Declares an empty public class in this package, with no members.
 */
package com.telrerix.audio.audiotest;

public class settings {
}
