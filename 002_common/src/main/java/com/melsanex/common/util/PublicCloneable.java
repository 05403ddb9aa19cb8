package com.melsanex.common.util;

public interface PublicCloneable {
}
