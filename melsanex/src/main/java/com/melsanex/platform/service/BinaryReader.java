/*
 * Callback that reads binary data from a stream into a parent BinaryRecord.
 */
package com.melsanex.platform.service;

import java.io.DataInputStream;
import java.io.IOException;

interface BinaryReader
{
  public void read(BinaryRecord parent, DataInputStream in) throws IOException;
}
