// Stand-in for the Vuforia Engine's Type (not available here): identifies a tracker class.
package com.vuforia;

/** A tracker class id. */
public class Type {
}
