/*
 * Stand-in for the Facebook SDK's com.facebook.login.LoginResult (not served). The stand-in never
 * signs anybody in, so no result is ever made.
 */
package com.facebook.login;

public class LoginResult {
}
