/*
 * Keeps one static concurrent map from command names to actions; register must run before
 * createCmd for a name, and each created Command keeps the action found when it was created.
 */
package com.melsanex.common.command;

import com.melsanex.common.MWException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

/**
 * Makes commands by name. The part of the program that carries out a command, such as the
 * workspace database for LOAD_EXCHANGES and LOAD_TRADE_HISTORY, registers its action here.
 */
public class CommandFactory {
  private static final Map<String, Function<List<Object>, Object>> actions = new ConcurrentHashMap<>();

  /** Registers the action that commands of the name run. */
  public static void register(String name, Function<List<Object>, Object> action) {
    // Registering a name again replaces its action only for commands created afterwards; a null
    // name or action throws, as ConcurrentHashMap rejects nulls.
    actions.put(name, action);
  }

  /** A new command of the name; an unregistered name throws an MWException. */
  public static Command createCmd(String name) {
    Function<List<Object>, Object> action = actions.get(name);
    if (action == null) throw new MWException("No command " + name);
    return new Command(name, action);
  }
}
