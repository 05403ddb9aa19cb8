package com.melsanex.platform.sdk.common.desc;

public class MAMethodDesc {
}
