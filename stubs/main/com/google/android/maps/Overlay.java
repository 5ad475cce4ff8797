/*
 * Stand-in for the Google Maps v1 add-on class of the same name: something a MapView shows above
 * the map.
 */
package com.google.android.maps;

public abstract class Overlay {
}
