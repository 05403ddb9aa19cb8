package com.melsanex.platform.common;

import com.melsanex.common.util.UtilAdapter;

/** Empty Utils Adapter implementation. */
class EmptyUtilAdapterR implements UtilAdapter
{
}
