/*
 * Declares the single method a throttled or synchronized wrapper calls, with checked exceptions
 * passed up to it.
 */
package com.melsanex.platform.service.srvc;

/**
 * A unit of work run by the service's throttled and synchronized wrappers; unlike Runnable it may
 * throw, and the wrapper decides what becomes of the exception.
 */
public interface Task
{
  void run() throws Exception;
}
