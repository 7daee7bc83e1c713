package com.nordenia.shopfactor.settings;

/**
 * The checkout's account set-up: the same form and flow as UpdateAccountFragment, which, hosted by
 * CheckoutActivity, goes on to the next checkout step once the account is named.
 */
public class CreateAccountFragment extends UpdateAccountFragment {
}
