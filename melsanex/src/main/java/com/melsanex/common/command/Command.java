/*
 * Accumulates arguments in order for a named action, then applies the action to them; toString
 * shows the name followed by the argument list.
 */
package com.melsanex.common.command;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

/**
 * A named command with its arguments, made by CommandFactory; execute() runs the action the
 * command's name is registered with.
 */
public class Command {
  private final String name;
  private final Function<List<Object>, Object> action;
  private final List<Object> args = new ArrayList<>();

  Command(String name, Function<List<Object>, Object> action) {
    this.name = name;
    this.action = action;
  }

  /** Adds the next argument. */
  public Command add(Object arg) {
    args.add(arg);
    return this;
  }

  /** Runs the command with the arguments added so far and returns its result. */
  public Object execute() {
    // Passes a copy, so the action cannot change this command's argument list and the command can
    // be executed again.
    return action.apply(new ArrayList<>(args));
  }

  @Override
  public String toString() {
    return name + args;
  }
}
