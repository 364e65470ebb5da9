/*
 * Groups the user name, password source, author id, account, department id and customer object id
 * that identify an author. All are set once in the constructor. The password is fetched from its
 * provider on each request.
 */
package com.syrobex.lib.mmodal;

import com.mmodal.cds.ObjectId;

/**
 * Wrapper of the various ids needed to uniquely and uniformly identify an Author in MModal
 */
public class AuthorCredential {
    private final String mUsername;
    /**
     * Holds a provider, not the password text itself.
     */
    private final PasswordProvider mPassword;
    private final ObjectId mAuthorId;
    private final String mAccount;
    private final ObjectId mDepartmentId;
    private final ObjectId mCustomerObjectId;

    public AuthorCredential(String username, PasswordProvider password, ObjectId authorId,
            String account, ObjectId departmentId, ObjectId customerObjectId) {
        mUsername = username;
        mPassword = password;
        mAuthorId = authorId;
        mAccount = account;
        mDepartmentId = departmentId;
        mCustomerObjectId = customerObjectId;
    }

    public String getAccount() {
        return mAccount;
    }

    public ObjectId getAuthorId() {
        return mAuthorId;
    }

    public String getPassword() {
        // Calls the provider each time instead of caching its result.
        return mPassword.getMModalPassword();
    }

    public String getUsername() {
        return mUsername;
    }

    public ObjectId getDepartmentId() {
        return mDepartmentId;
    }

    public ObjectId getCustomerObjectId() {
        return mCustomerObjectId;
    }
}
