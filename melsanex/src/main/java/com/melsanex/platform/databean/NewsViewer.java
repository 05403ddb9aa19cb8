/*
 * Declares an empty package-private class that only implements Marker.
 */
package com.melsanex.platform.databean;

import com.melsanex.common.util.Marker;

class NewsViewer implements Marker {

}
