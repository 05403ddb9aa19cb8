package com.melsanex.platform.service;

/**
 * A record of a binary data file; a BinaryReader reads its parts from the stream into it.
 */
interface BinaryRecord
{
}
