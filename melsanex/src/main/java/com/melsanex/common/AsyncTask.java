package com.melsanex.common;

/**
 * A piece of work run off the calling thread by AsyncRunner.
 */
@FunctionalInterface
public interface AsyncTask extends Task {
}
