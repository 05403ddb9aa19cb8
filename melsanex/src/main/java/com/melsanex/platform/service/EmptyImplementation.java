/*
 * Listener implementation that declares no members of its own.
 */
package com.melsanex.platform.service;

class EmptyImplementation implements com.melsanex.common.util.Listener
{
}
