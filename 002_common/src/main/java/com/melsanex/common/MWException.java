package com.melsanex.common;

public class MWException extends Exception {
}
