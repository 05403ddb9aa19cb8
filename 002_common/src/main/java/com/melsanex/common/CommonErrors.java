package com.melsanex.common;

public class CommonErrors {
}
