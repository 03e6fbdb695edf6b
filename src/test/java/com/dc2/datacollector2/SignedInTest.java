/*
 * Gives each subclass test a new account, signed in before it runs, whose email and uid it can
 * use; after the test, Firestore requests are accepted again.
 */
package com.dc2.datacollector2;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.After;
import org.junit.Before;

/** A test that starts with a new account signed in. */
public abstract class SignedInTest {

    protected String email;
    protected String uid;

    @Before
    public void signedIn() {
        FirebaseAuth.getInstance().signOut();
        email = TestSupport.unique("ana") + "@example.com";
        uid = TestSupport.signIn(email);
    }

    @After
    public void acceptRequestsAgain() {
        FirebaseFirestore.getInstance().refuseWith(null);
    }
}
