/*
 * Names and e-mail of the signed-in profile, as read by AccountServiceImpl.
 */
package com.nordenia.stencil.lib.core.account.entity;

public class MyData {
    public String firstName;
    public String lastName;
    public String email;
}
