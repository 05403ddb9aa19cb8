/*
 * Declares an empty package-private class with no members or supertype.
 */
package com.melsanex.platform.databean;

class AlignSwitchMap {

}
