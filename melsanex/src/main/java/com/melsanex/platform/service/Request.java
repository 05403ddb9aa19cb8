package com.melsanex.platform.service;

/**
 * A login request: the details the user entered in the login dialog for one connect.
 */
public class Request extends ConnectInfo
{
}
