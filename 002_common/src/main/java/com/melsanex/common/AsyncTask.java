package com.melsanex.common;

public interface AsyncTask {
}
